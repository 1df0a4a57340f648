/*
 * Hosts the sign-in screen: a TabLayout over a ViewPager with a login page and a register page,
 * plus back, feedback and settings buttons. It also forwards activity results from third-party
 * sign-in back to the SDK objects that started them.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.ds.dingsheng.fragments.LoginFragment;
import com.ds.dingsheng.fragments.RegisterFragment;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.google.android.material.tabs.TabLayout;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private TextView mTvFeedback;
    private ImageView mIvSetup;
    private ImageView ivLeft;


    private TabLayout mTlLogin;
    private ViewPager mVp;
    private List<Fragment> mListFg;
    private List<String> mListTitle;
    private TabLayoutPagerAdapter mTlTopicsAdapter;
    private TabLayout.Tab mTab;

    @Override
    protected void initView() {
        ivLeft = fd(R.id.iv_left);
        ivLeft.setVisibility(View.VISIBLE);
        // The back arrow behaves the same as the system back key.
        ivLeft.setOnClickListener(v -> onBackPressed());
        mTlLogin = fd(R.id.tab_login);
        mVp = fd(R.id.fg_logincontent);
        //设置适配器
        mListTitle = new ArrayList<>();
        mListFg = new ArrayList<>();
        // The title and fragment lists are filled by initData in matching order: index 0 is login
        // and index 1 is register. Keep them aligned by index when adding a page.
        mTlTopicsAdapter = new TabLayoutPagerAdapter(getSupportFragmentManager(), mListFg, mListTitle);
        initData();

        /*
         * 意见反馈
         */
        mTvFeedback = fd(R.id.tv_feedback);
        mTvFeedback.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, FeedbackActivity.class)));
        /*
         * 设置
         */
        mIvSetup = fd(R.id.iv_setup);
        mIvSetup.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, SetupActivity.class)));
    }

    private void initData() {
        //加载ViewPager
        mListTitle.add("登录");
        mListTitle.add("注册");
        mListFg.add(new LoginFragment());
        mListFg.add(new RegisterFragment());
        // These tabs are created by hand, but setupWithViewPager below removes them and
        // repopulates the strip from the pager adapter.
        for (int i = 0; i < mListTitle.size(); i++) {
            mTab = mTlLogin.newTab();
            mTab.setText(mListTitle.get(i).trim());//设置文字
            mTlLogin.addTab(mTab);//添加到TabLayout
        }
        //设置适配器
        mVp.setAdapter(mTlTopicsAdapter);
        //TabLayout与ViewPager进行绑定
        mTlLogin.setupWithViewPager(mVp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listed request codes go to the Tencent SDK with the static listener from
        // LoginFragment, or to the Weibo API held by ThirdLoginHelper. Any other code is ignored.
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
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
