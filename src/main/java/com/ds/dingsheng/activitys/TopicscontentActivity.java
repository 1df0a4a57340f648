/*
 * Shows one topic area under a collapsing toolbar, with two tabs, "推荐" and "最新", each holding a
 * TopicsrecommendFragment. The fragments get the topic extras and a tab index. The intent extras
 * fill in the post count, the intro text and the follow state. Tapping the follow button while
 * logged in runs AsyncTaskHelper, which posts the follow request off the main thread and then, on
 * success, flips both the button and the static isfollow flag. The follow state and the list
 * positions are kept in public static fields, so they stay readable after this activity is gone.
 * Backing out sets result code 4.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.ds.dingsheng.fragments.TopicsrecommendFragment;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.TopToast;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TopicscontentActivity extends BaseActivity {
    /**
     * Copied from the "position" and "outposition" extras, default 0; this class only stores them.
     */
    public static int inPosition;
    public static int outPosition;
    public static String myAreaTo;
    /**
     * firstFollow is the state the screen opened with, and isfollow is the current state after any
     * toggles; both hold the strings "true" or "false".
     */
    public static String firstFollow;
    public static String isfollow;
    private AppBarLayout appBarLayout;
    private TextView mTvTopicsFollow, tvPostNum;
    private List<Fragment> mListFg;
    private TabLayoutPagerAdapter mTlTopicsAdapter;
    private List<String> mListTitle;
    private TabLayout.Tab mTab;
    private Intent it;
    private Bundle bundle;
    /**
     * Comes from the "showtopicsareaid" extra, default 1. It is passed to both tab fragments and
     * sent as theme_id in the follow request.
     */
    private int topicId;
    private ViewPager mVp;
    private TabLayout mTlTopics;
    private ImageView mIvRight;
    private CollapsingToolbarLayout coll;
    private Toolbar toolbar;
    private TextView tvTopicsIntro;
    private String topic;
    private ImageView ivLeft;
    private Drawable drawable;

    @Override
    protected void initView() {
        //ViewPager和TabLayout初始化
        appBarLayout = findViewById(R.id.appbar);
        coll = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        mTlTopics = findViewById(R.id.tab_topicstab);
        mVp = findViewById(R.id.vp_topicscontent);
        mListTitle = new ArrayList<>();
        mListFg = new ArrayList<>();
        mTlTopicsAdapter = new TabLayoutPagerAdapter(getSupportFragmentManager(), mListFg, mListTitle);
        mTvTopicsFollow = findViewById(R.id.tv_topicsfollow);
        // Bounds must be set by hand, because setCompoundDrawables draws nothing for a drawable
        // without bounds.
        drawable = getDrawable(R.mipmap.topics_add);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvPostNum = findViewById(R.id.tv_topicspostnum);
        mIvRight = findViewById(R.id.iv_right);
        ivLeft = findViewById(R.id.iv_left);
        initData();
    }

    private void initData() {
        //接收传递过来的话题类型，并按标题分类初始化TabLayout
        mListTitle.add("推荐");
        mListTitle.add("最新");
        it = getIntent();
        topicId = it.getIntExtra("showtopicsareaid", 1);
        topic = it.getStringExtra("showtopicsarea");
        // Builds one fragment and one tab per title. The fragment list and the title list are
        // filled in the same order, so the adapter pairs them by index.
        for (int i = 0; i < mListTitle.size(); i++) {
            // A new Bundle is made each time, so tab 0 gets showid 0 and tab 1 gets showid 1;
            // reusing one Bundle would leave both fragments with the last value.
            bundle = new Bundle();
            bundle.putString("showtopics", it.getStringExtra("showtopics"));
            bundle.putInt("showtopicsarea", topicId);
            bundle.putInt("showid", i);
            TopicsrecommendFragment topicsRecommendFragment = new TopicsrecommendFragment();
            topicsRecommendFragment.setArguments(bundle);
            mListFg.add(topicsRecommendFragment);
            mTab = mTlTopics.newTab();
            mTab.setText(mListTitle.get(i).trim());
            mTlTopics.addTab(mTab);
        }
        mVp.setAdapter(mTlTopicsAdapter);
        mTlTopics.setupWithViewPager(mVp);
        // For example, a "showtopicsnum" of 12 gives "帖子：12"; a missing extra shows 0.
        tvPostNum.setText(String.format("帖子：%d", it.getIntExtra("showtopicsnum", 0)));
        //弹出发布底部对话框
        mIvRight.setOnClickListener((v) -> {
            // The dialog reads the topic name from a static field, so it has to be set before the
            // dialog is shown.
            BottomDialog.topic = topic;
            new BottomDialog(R.layout.dialog_bottom, this).show(getSupportFragmentManager(), "posting");
        });
        // Goes through onBackPressed, so this arrow also sets result code 4.
        ivLeft.setOnClickListener(v -> {
            onBackPressed();
        });
        tvTopicsIntro = findViewById(R.id.tv_topicsintro);
        tvTopicsIntro.setText(String.format("欢迎来到%s专区", topic));

        //初始化关注按钮状态
        GradientDrawable myGrad = (GradientDrawable) mTvTopicsFollow.getBackground();
        myGrad.setColor(ContextCompat.getColor(this, R.color.transparent));
        myGrad.setStroke(4, getResources().getColor(R.color.white));
        // The "showisfollow" extra must be present, since equals is called on it. Any value other
        // than "false" counts as followed.
        firstFollow = it.getStringExtra("showisfollow");
        myAreaTo = "";
        if (it.getStringExtra("myareato") != null) {
            myAreaTo = it.getStringExtra("myareato");
        }
        inPosition = it.getIntExtra("position", 0);
        outPosition = it.getIntExtra("outposition", 0);
        if (firstFollow.equals("false")) {
            mTvTopicsFollow.setText(" 关注");
            isfollow = "false";
            mTvTopicsFollow.setCompoundDrawables(drawable, null, null, null);
        } else {
            mTvTopicsFollow.setText("取消关注");
            isfollow = "true";
            mTvTopicsFollow.setGravity(Gravity.CENTER);
            mTvTopicsFollow.setCompoundDrawables(null, null, null, null);
        }
        // Logged-out users are sent to the login screen instead of sending the request.
        mTvTopicsFollow.setOnClickListener((v) -> {
            //将关注话题请求放到异步任务中执行
            if (SPUtils.isLoginUser(this)) {
                new AsyncTaskHelper().execute();
            } else {
                unLogin();
            }
        });
        setSupportActionBar(toolbar);
        coll.setTitle(topic);
        coll.setCollapsedTitleTextAppearance(R.style.TitleTheme2);
        coll.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        coll.setCollapsedTitleTextColor(getResources().getColor(R.color.navWhite));
        coll.setCollapsedTitleGravity(Gravity.CENTER);
        coll.getExpandedTitleMarginEnd();
        coll.setExpandedTitleColor(getResources().getColor(R.color.navWhite));
        coll.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 关注话题请求
     */
    private class AsyncTaskHelper extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("theme_id", topicId + "")
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", (TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000) + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-host.example/api/app/category_follow")
                        .post(body)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (response == null) {
                    TopToast.initTopToast(TopicscontentActivity.this, "网络延迟，请稍后重试");
                    return;
                }
                // Any body containing "System Error" counts as a failure and the button is left as
                // it is. Every other body counts as success.
                if (response.body().string().contains("System Error")) {
                    TopToast.initTopToast(TopicscontentActivity.this, "系统错误，请稍后重试");
                    return;
                }
                // The button and isfollow are flipped from their current values, not from anything
                // in the response body.
                if (isfollow.equals("false")) {
                    mTvTopicsFollow.setText("取消关注");
                    isfollow = "true";
                    mTvTopicsFollow.setGravity(Gravity.CENTER);
                    mTvTopicsFollow.setCompoundDrawables(null, null, null, null);
                } else {
                    mTvTopicsFollow.setText(" 关注");
                    isfollow = "false";
                    // Undoes the centering applied while the topic was followed, so the icon and "
                    // 关注" are laid out as at first.
                    mTvTopicsFollow.setGravity(Gravity.NO_GRAVITY);
                    mTvTopicsFollow.setCompoundDrawables(drawable, null, null, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home action finishes without setting result code 4, unlike the back
            // path.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 4 with an empty Intent reports to the caller that this screen closed; the
        // follow state itself is left in the static fields.
        setResult(4, new Intent());
        finish();
    }

    @Override
    protected void unLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topicscontent;
    }
}
