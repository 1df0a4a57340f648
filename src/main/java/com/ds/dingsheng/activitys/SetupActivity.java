/*
 * Settings screen that shows the cache size and lets the user clear it, opens feedback, chat,
 * agreement and privacy pages, and checks for updates. Night mode, account, password and logout
 * are shown and wired only for logged-in users. Toggling night mode saves the new mode, applies it
 * app-wide and restarts this page; the static isClick then makes Back rebuild the task from
 * MainActivity. The version check downloads a JSON file on a worker thread, stores it in jsonData,
 * and posts message 1 to a handler on the main thread, which compares versions and may offer an
 * update dialog.
 */
package com.ds.dingsheng.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.ds.dingsheng.R;
import com.ds.dingsheng.menus.VersionMenu;
import com.ds.dingsheng.utils.DataCleanUtils;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.VersionUpdate;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.SetupItem;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置页面
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout flTop;
    private Button mBtnQuitLogin;
    private Button btnClearData;
    private TextView tvShowData;
    private Button btnVersion;
    private TextView tvShowVersion;
    private SetupItem itemFeedback, itemCallMe, itemAgreement, itemPrivacy;
    private SetupItem itemAccount;
    private SetupItem itemPassword;
    private Switch switchNight;
    private boolean isNight;
    private String jsonData;
    private Gson gson=new Gson();
    /**
     * Static so that it survives the finish-and-restart after a night-mode toggle and the new
     * instance's onBackPressed can still see it.
     */
    private static boolean isClick;
    private ImageView mIvLeft;
    private RelativeLayout rlNight;
    private VersionMenu versionMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, true, "设置", false, false);
        flTop = fd(R.id.fl_top);
        flTop.setElevation(16.0F);
        itemAccount = fd(R.id.item_account);
        itemPassword = fd(R.id.item_passwsetup);
        mBtnQuitLogin = fd(R.id.btn_quitlogin);
        btnClearData = fd(R.id.btn_cleardata);
        btnClearData.setOnClickListener(this);
        tvShowData = fd(R.id.tv_showdata);
        initCacheData();
        btnVersion = fd(R.id.btn_version);
        btnVersion.setOnClickListener(this);
        tvShowVersion = fd(R.id.tv_showversion);
        tvShowVersion.setText(String.format("V%s", "1.0.9"));
        itemFeedback = fd(R.id.item_feedback);
        itemFeedback.setOnClickListener(this);
        itemCallMe = fd(R.id.item_callme);
        itemCallMe.setOnClickListener(this);
        itemAgreement = fd(R.id.item_agreement);
        itemAgreement.setOnClickListener(this);
        itemPrivacy = fd(R.id.item_privacy);
        itemPrivacy.setOnClickListener(this);
        mIvLeft = fd(R.id.iv_left);
        mIvLeft.setOnClickListener(this);
        rlNight = fd(R.id.rl_night);
        // For guests these rows stay hidden, and their click listeners and the night switch are
        // never set up.
        if (SPUtils.isLoginUser(this)) {
            rlNight.setVisibility(View.VISIBLE);
            itemAccount.setVisibility(View.VISIBLE);
            itemPassword.setVisibility(View.VISIBLE);
            itemAccount.setOnClickListener(this);
            itemPassword.setOnClickListener(this);
            mBtnQuitLogin.setVisibility(View.VISIBLE);
            mBtnQuitLogin.setOnClickListener(this);

            switchNight = fd(R.id.switch_nightmode);
            isNight = SPUtils.getNight(this);
            if (isNight) {
                switchNight.setChecked(true);
            } else {
                switchNight.setChecked(false);
            }
            switchNight.setOnCheckedChangeListener((compoundButton, b) -> {
                isClick = true;
                // Keeps only the night bits of the current configuration; if it is day now, true
                // is saved and night is applied, and the reverse if it is night, so the saved
                // value is always the new mode.
                int nightMode = getResources().getConfiguration().uiMode&Configuration.UI_MODE_NIGHT_MASK;
                SPUtils.saveNight(this, nightMode == Configuration.UI_MODE_NIGHT_NO);
                getDelegate();
                AppCompatDelegate.setDefaultNightMode(nightMode == Configuration.UI_MODE_NIGHT_NO ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                isNight = !isNight;
                // The page finishes and restarts itself with no transition animation on either
                // side, so it reappears in the new theme.
                overridePendingTransition(0, 0);
                finish();
                Intent intent = new Intent(this, SetupActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            });
        } else {
            rlNight.setVisibility(View.GONE);
            itemAccount.setVisibility(View.GONE);
            itemPassword.setVisibility(View.GONE);
            mBtnQuitLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // After a theme toggle, the new task flags clear the whole back stack, so every earlier
        // screen is rebuilt from MainActivity under the new mode, and the flag is reset.
        if (isClick) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("nightMode", "true");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            isClick = false;
        } else {
            super.onBackPressed();
        }
    }

    private void initCacheData() {
        String totalCacheSize = DataCleanUtils.getTotalCacheSize(this);
        tvShowData.setText(totalCacheSize);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_cleardata:
                // The size is read again after clearing, so the label shows whatever cache is
                // left.
                DataCleanUtils.clearAllCache(this);
                String totalCacheSize = DataCleanUtils.getTotalCacheSize(this);
                tvShowData.setText(totalCacheSize);
                break;
            case R.id.btn_version:
                // Permissions are requested only when none of the three are granted, and the
                // request code 1 matches onRequestPermissionsResult; the update check below runs
                // at once without waiting for the answer.
                if (ActivityCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(SetupActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SetupActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1);
                }
                okhttpRequest();
                break;
            case R.id.item_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.item_callme:
                // Opens the chat web page in whichever app handles the link.
                Uri uri = Uri.parse("https://www.vendor.example/chat/newchat/wapindex?code=YOUR_CHAT_CODE");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.item_agreement:
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("toagreementkey", "setupagree");
                startActivity(intent);
                break;
            case R.id.item_privacy:
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("toagreementkey", "privacy");
                startActivity(intent);
                break;
            case R.id.btn_quitlogin:
                if (SPUtils.isLoginUser(this)) {
                    new BottomDialog(R.layout.dialog_login, this).show(getSupportFragmentManager(), "quit");
                } else {
                    TopToast.initTopToast(this, "您未登录");
                }
                break;
            case R.id.item_account:
                // These rows are shown only to logged-in users, but login state is read again at
                // click time, and a login dialog is shown if it has changed.
                if (SPUtils.isLoginUser(this)) {
                    startActivity(new Intent(this, AccountsecureActivity.class));
                } else {
                    new BottomDialog(R.layout.dialog_login, this).show(getSupportFragmentManager(), "login");
                }
                break;
            case R.id.item_passwsetup:
                if (SPUtils.isLoginUser(this)) {
                    intent = new Intent(this, PasswchangeActivity.class);
                    startActivity(intent);
                } else {
                    new BottomDialog(R.layout.dialog_login, this).show(getSupportFragmentManager(), "login");
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    /**
     * 在子线程中加载Json
     */
    private void okhttpRequest() {
        // The blocking network call runs off the main thread; any failure, including a null body,
        // is only printed, so no message is posted and no toast appears.
        new Thread(() -> {
            try {
                OkHttpClient client=new OkHttpClient();
                Request request=new Request.Builder().url("https://www.vendor.example/android/output.json").build();
                Response response = client.newCall(request).execute();
                String data = response.body().string();
                parseJSON(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Stores the body in the field before posting, so the handler reads it on the main thread
     * after this write.
     */
    private void parseJSON(String jsonData) {
        this.jsonData = jsonData;
        handler.sendEmptyMessage(1);
    }

    /**
     * Created with no Looper argument during construction on the main thread, so handleMessage
     * runs there and can show toasts and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // Drops the first and last characters, so "[{...}]" becomes "{...}"; for a
                    // one-character body the second substring gets end index -1 and throws, which
                    // the catch below handles.
                    jsonData = jsonData.substring(1);
                    jsonData = jsonData.substring(0, jsonData.length() - 1);
                    versionMenu = gson.fromJson(jsonData, VersionMenu.class);
                    // The server version name is compared with a fixed string; any difference,
                    // older or newer, counts as an update and opens the download dialog.
                    if ("v1.0.9".equals(versionMenu.getApkData().getVersionName())) {
                        Toast.makeText(SetupActivity.this, "版本是最新版本", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetupActivity.this, "发现最新版本" + versionMenu.getApkData().getVersionName(), Toast.LENGTH_SHORT).show();
                        new VersionUpdate().createDialogUpdate(SetupActivity.this, "https://www.vendor.example/android/app-release.apk");
                    }
                } catch (RuntimeException e) {
                    // 错误页、空数组等不是版本文件的内容：只记录
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granting needs only the first requested permission; a denial of it closes the settings
        // page.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(SetupActivity.this, "拒绝权限将无法使用程序", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
