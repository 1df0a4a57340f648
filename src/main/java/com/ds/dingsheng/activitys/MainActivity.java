/*
 * Hosts the main screen, where a bottom RadioGroup switches between five fragment pages kept in
 * one container, hiding the previous page instead of replacing it. At start it downloads a version
 * file on a worker thread and hands the text through a Handler to the main thread. There it is
 * parsed, and an update dialog is offered when the version name differs. It also relays login and
 * share results to the Tencent and Weibo SDKs and stops all videos when paused.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.CommunityFragment;
import com.ds.dingsheng.fragments.LoginFragment;
import com.ds.dingsheng.fragments.MyFragment;
import com.ds.dingsheng.fragments.RecommendFragment;
import com.ds.dingsheng.fragments.UnloginmeFragment;
import com.ds.dingsheng.fragments.VideoFragment;
import com.ds.dingsheng.helpers.TLSSocketFactory;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.menus.VersionMenu;
import com.ds.dingsheng.shop.BuyFragment;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.VersionUpdate;
import com.ds.dingsheng.views.JzvdStd;
import com.google.gson.Gson;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRgTab;
    private RadioButton mRbRecommend;
    private RadioButton rbMe;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Fragment lastFragment;
    private CommunityFragment communityFragment;
    private VideoFragment videoFragment;
    private MyFragment myFragment;
    private RecommendFragment recommendFragment;
    private BuyFragment buyFragment;
    private UnloginmeFragment unloginmeFragment;
    /**
     * initView configures this builder before okhttpRequest builds a client from it, so the TLS
     * setting for older SDKs applies to the version request.
     */
    private OkHttpClient.Builder builder = new OkHttpClient.Builder();
    /**
     * Written by the worker thread in parseJSON, then read by the Handler on the main thread after
     * the message is posted.
     */
    private String jsonData;//json数据
    private VersionMenu versionMenu;
    private Gson gson = new Gson();


    @Override
    protected void initView() {
        //获取FragmentManager
        fm = getSupportFragmentManager();
        //初始化fragment页面
        mRgTab = fd(R.id.rg_tab);
        // The listener is set before mRbRecommend.setChecked(true), so that call already shows the
        // recommend page through onCheckedChanged.
        mRgTab.setOnCheckedChangeListener(this);
        mRbRecommend = fd(R.id.rb_recommend);
        rbMe = fd(R.id.rb_me);

        recommendFragment = new RecommendFragment();
        communityFragment = new CommunityFragment();
        videoFragment = new VideoFragment();
        unloginmeFragment = new UnloginmeFragment();
        buyFragment = new BuyFragment();
        myFragment = new MyFragment();
        mRbRecommend.setChecked(true);
        // Runs after the recommend page is shown. When the Intent carries a nightMode extra, it
        // checks the me tab, which hides recommend and shows the me page instead.
        restartActivity();

        /**
         *  okhttp 在 SDK < 21 时兼容https的设置
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the client uses TLSSocketFactory built on the platform's default trust
            // manager.
            builder.sslSocketFactory(new TLSSocketFactory(trustManager), trustManager);
        }

        //请求并解析json数据
        okhttpRequest();
    }

    /**
     * 模式切换
     */
    private void restartActivity() {
        //模式切换后刷新我的界面
        if (getIntent().getStringExtra("nightMode") != null) {
            rbMe.setChecked(true);
        }
    }

    /**
     * Static, so it is resolved once when the class loads. It is null if no X509 trust manager is
     * found or the lookup throws.
     */
    private static X509TrustManager trustManager = defaultTrustManager();

    // 系统默认的证书校验
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fetches the version file on a new thread because execute() blocks. Any network or read
     * failure is printed, and no update dialog appears.
     */
    private void okhttpRequest() {
        //开启子线程请求数据
        new Thread(() -> {
            try {
                //获取OkHttpClient对象
                OkHttpClient mOkHttpClient = builder.build();
                //创建Request对象
                Request request = new Request.Builder().url("https://www.app-host.example/android/output.json").build();
                //获取响应体
                Response response = mOkHttpClient.newCall(request).execute();
                final String responseData = response.body().string();
                //解析json数据
                parseJSON(responseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there and can open the
     * update dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // Drops the first and last characters so Gson reads a single object; for
                    // example, [{...}] becomes {...}. A body shorter than two characters, or
                    // content that is not such an object, throws here or in Gson and is caught
                    // below.
                    jsonData = jsonData.substring(1, jsonData.length());
                    jsonData = jsonData.substring(0, jsonData.length() - 1);
                    versionMenu = gson.fromJson(jsonData, VersionMenu.class);
                    // Any version name other than the one hardcoded here triggers the update
                    // dialog. A null result or missing apkData throws a NullPointerException,
                    // which the catch below absorbs.
                    if (!"v1.0.9".equals(versionMenu.getApkData().getVersionName())) {
                        new VersionUpdate().createDialogUpdate(MainActivity.this, "https://www.app-host.example/android/app-release.apk");
                    }
                } catch (RuntimeException e) {
                    // 错误页、空数组等不是版本文件的内容：只记录，不提示更新
                    e.printStackTrace();
                }
            }
        }
    };


    /*
     * 解析和展示数据
     */
    private void parseJSON(String data) {
        // Called on the worker thread; the string is stored before the message is sent, so the
        // Handler reads the new value.
        jsonData = data;
        handler.sendEmptyMessage(1);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb_recommend:
                showFragment(fm, ft, recommendFragment, "recommend");
                break;
            case R.id.rb_community:
                showFragment(fm, ft, communityFragment, "community");
                break;
            case R.id.rb_video:
                showFragment(fm, ft, videoFragment, "video");
                break;
            case R.id.rb_buy:
                showFragment(fm, ft, buyFragment, "buy");
                break;
            case R.id.rb_me:
                // Login state is checked on every selection, so the me tab shows the logged-in or
                // logged-out page as things stand at that moment. The two pages use different
                // tags, and each is kept once added.
                if (SPUtils.isLoginUser(this)){
                    showFragment(fm, ft, myFragment, "loginme");
                }else {
                    showFragment(fm, ft, unloginmeFragment,  " unloginme");
                }
                break;
        }
    }

    protected void showFragment(FragmentManager manager, FragmentTransaction raTransaction, Fragment targetFragment, String Tag) {
        // Hides the last shown page, then adds the target under its tag the first time or shows it
        // again on later visits. Lookup is by tag, so each page must always be passed with the
        // same tag string. Pages are never removed, so their state survives tab switches.
        FragmentTransaction beginTransaction = manager.beginTransaction();
        Fragment findFragmentByTag = manager.findFragmentByTag(Tag);
        if (lastFragment != null) {
            beginTransaction.hide(lastFragment);
        }
        if (findFragmentByTag == null) {
            beginTransaction.add(R.id.fg_maincontent, targetFragment, Tag);
        } else {
            beginTransaction.show(targetFragment);
        }
        lastFragment = targetFragment;
        beginTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login codes are forwarded to the Tencent and Weibo SDKs as on the login screen. Code
        // 10103 and a completed Weibo share both call shareDone, while Weibo share errors and
        // cancels do nothing.
        switch (requestCode) {
            case 11101:
            case 10102:
                // QQ登录方式必须在这里添加
                Tencent.onActivityResultData(requestCode, resultCode, data, LoginFragment.qqListener);
                break;
            case 32973:
                // 微博授权回调
                ThirdLoginHelper.wbapi.authorizeCallback(this, requestCode, resultCode, data);
                break;
            case 10103:
                shareDone();
                break;
            case 10001:
                // 微博分享回调
                ThirdLoginHelper.wbapi.doResultIntent(data, new WbShareCallback() {
                    @Override
                    public void onComplete() {
                        shareDone();
                    }

                    @Override
                    public void onError(UiError error) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the screen leaves the foreground, so no playback continues
        // in the background.
        JzvdStd.releaseAllVideos();
    }
}
