// Stand-in for JiGuang SMS SDK's cn.jpush.sms.listener.SmscodeListener (answer to getSmsCodeAsyn).
package cn.jpush.sms.listener;

public interface SmscodeListener {
    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
