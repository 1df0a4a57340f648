// Stand-in for JiGuang SMS SDK's cn.jpush.sms.listener.SmscheckListener (answer to checkSmsCodeAsyn).
package cn.jpush.sms.listener;

public interface SmscheckListener {
    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
