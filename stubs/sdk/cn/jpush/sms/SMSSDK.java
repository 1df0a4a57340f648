// Stand-in for JiGuang SMS SDK's cn.jpush.sms.SMSSDK: sends no SMS. The code is printed to System.out and kept;
// checkSmsCodeAsyn accepts only the last code sent to that phone. Answers come on the main thread.
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SMSSDK {
    private static final SMSSDK INSTANCE = new SMSSDK();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private boolean debug;
    private Context context;

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void initSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getSmsCodeAsyn(String phone, String templateId, SmscodeListener listener) {
        if (context == null) {
            post(() -> listener.getCodeFail(-1, "SDK not initialized"));
            return;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        CODES.put(phone, code);
        System.out.println("[SMS stand-in] code " + code + " sent to " + phone);
        post(() -> listener.getCodeSuccess(UUID.randomUUID().toString()));
    }

    public void checkSmsCodeAsyn(String phone, String code, SmscheckListener listener) {
        boolean right = code.equals(CODES.get(phone));
        if (debug) {
            Log.d("SMSSDK", "check " + phone + " " + code + ": " + right);
        }
        post(() -> {
            if (right) {
                listener.checkCodeSuccess(code);
            } else {
                listener.checkCodeFail(-2, "wrong verification code");
            }
        });
    }

    /** The last code sent to phone, or null (for tests). */
    public String lastCode(String phone) {
        return CODES.get(phone);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
