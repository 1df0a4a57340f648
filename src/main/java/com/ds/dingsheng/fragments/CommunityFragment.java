/*
 * Shows the community screen: a row of category tabs above one list of topics. Checking a tab
 * starts the getTopics task, which posts the category id and the user id, parses the reply with
 * Gson and puts a new CommunityRightAdapter on rvRight. The "my follow" tab instead calls
 * sendRequestPost, and the handler's message 2 turns the inherited acceptData string into a
 * MyAreaMenu and swaps in a CommunityMyAdapter. onResume reads static fields of
 * TopicscontentActivity to patch the follow state of one topic row, or to reload the followed
 * list, after the user comes back from a topic page. The tab icons are shown only when the screen
 * is taller than 1100 pixels.
 */
package com.ds.dingsheng.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.SearchActivity;
import com.ds.dingsheng.activitys.TopicscontentActivity;
import com.ds.dingsheng.adapters.CommunityMyAdapter;
import com.ds.dingsheng.adapters.CommunityRightAdapter;
import com.ds.dingsheng.menus.CommunityRightMenu;
import com.ds.dingsheng.menus.MyAreaMenu;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 社区界面
 */
public class CommunityFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private ImageView ivSearchArea;//右上角搜索

    private RecyclerView rvRight; //右侧题目内容
    private RadioGroup rgTopTab;
    private RadioButton rbSynthesis;
    private RadioButton rbBasketball;
    private RadioButton rbFootball;
    private RadioButton rbGame;
    private RadioButton rbMyFollow;
    /**
     * Order matters: 0 follow, 1 basketball, 2 football, 3 game, 4 all; bigScreen picks icons by
     * these indexes.
     */
    private Drawable[] drawables;
    private CommunityRightAdapter adapterRight;
    private CommunityMyAdapter adapterMyArea;
    /**
     * Rebuilt on every successful getTopics load; onResume indexes into it by the positions that
     * TopicscontentActivity stored.
     */
    private List<CommunityRightMenu.DateBean> listRight;
    /**
     * Holds at most one entry, the whole MyAreaMenu reply, which CommunityMyAdapter receives as
     * its list.
     */
    private List<MyAreaMenu> listMyArea;
    private DisplayMetrics dm;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // Creates the handler before any tab can be checked, so a follow-list reply always has a
        // message-2 branch to land in.
        initHandle();
        ivSearchArea = fd(R.id.iv_searcharea);
        ivSearchArea.setOnClickListener((View view) -> {
            Intent intent = new Intent(mContext, SearchActivity.class);
            startActivity(intent);
        });
        rvRight = fd(R.id.rv_right);
        //加载主题列表数据
        new getTopics(1, myId).execute();
        rgTopTab = fd(R.id.rg_toptab);
        rgTopTab.setOnCheckedChangeListener(this);
        rbBasketball = fd(R.id.rb_basketball);
        rbFootball = fd(R.id.rb_footballl);
        rbGame = fd(R.id.rb_game);
        rbSynthesis = fd(R.id.rb_all);
        rbMyFollow = fd(R.id.rb_myfollow);
        // The group listener is attached above, so if this changes the checked state,
        // onCheckedChanged runs and asks for category 1 through the same path.
        rbBasketball.setChecked(true);

        //获取屏幕的像素尺寸
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the screen height is compared; for example, a height of 1080 drops the icons.
        // smallScreen only clears drawables, so it does not need the array built below.
        if (dm.heightPixels <= 1100) {
            smallScreen();
        }
        //动态加载图片
        Resources resource = mContext.getResources();
        drawables = new Drawable[]{
                resource.getDrawable(R.drawable.area_follow),
                resource.getDrawable(R.drawable.area_basketball),
                resource.getDrawable(R.drawable.area_football),
                resource.getDrawable(R.drawable.area_game),
                resource.getDrawable(R.drawable.area_all),
        };
        // setCompoundDrawables draws each icon at its own bounds, so without this step the icons
        // would have zero size and not show.
        for (int i = 0; i < drawables.length; i++) {
            drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(), drawables[i].getMinimumHeight());
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandle() {
        // Built with no Looper, so it uses the thread that runs initView, the main thread, and
        // handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 2, the follow-list reply, is handled; other message codes are
                // ignored.
                if (msg.what == 2) {
                    //获取自己的话题
                    Gson gson = new Gson();
                    MyAreaMenu menu = gson.fromJson(acceptData, MyAreaMenu.class);
                    List<MyAreaMenu.DataBean> data = menu.getData();
                    listMyArea = new ArrayList<>();
                    //没有信息返回的是id是0
                    if (data.get(0).getTheme_id() == 0) {
                        rvRight.setVisibility(View.GONE);
                        // acceptData is cleared in both branches so a later message does not parse
                        // the same reply again.
                        acceptData = "";
                    } else {
                        listMyArea.add(menu);
                        adapterMyArea = new CommunityMyAdapter(getActivity(), mContext, listMyArea, R.layout.rvitem_right);
                        initLlManager(rvRight, LinearLayoutManager.VERTICAL, false);
                        rvRight.setAdapter(adapterMyArea);
                        acceptData = "";
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // isfollow stays null until a topic page has set it, so nothing is patched before the
        // first visit.
        if (TopicscontentActivity.isfollow != null) {
            // A row changes only when the follow value differs from the one last handled; the
            // assignment below makes the next resume see the two as equal.
            if (!TopicscontentActivity.isfollow.equals(TopicscontentActivity.firstFollow)) {
                // outPosition picks the category group in listRight and inPosition the topic
                // inside its category_two_name list. This only hits the right row if listRight
                // still holds the list the topic was opened from.
                CommunityRightMenu.DateBean.CategoryTwoNameBean bean = listRight.get(TopicscontentActivity.outPosition).getCategory_two_name().get(TopicscontentActivity.inPosition);
                if (TopicscontentActivity.isfollow.equals("false")) {
                    bean.setFollow("false");
                } else {
                    bean.setFollow("true");
                }
                // A fresh bean is built with the updated follow value and passed to updateNum;
                // then only the outer row is redrawn.
                CommunityRightMenu.DateBean.CategoryTwoNameBean newBean = new CommunityRightMenu.DateBean.CategoryTwoNameBean(
                        bean.getId(), bean.getName(), bean.getPic(), bean.getIntroduce(), bean.getTopcount(), bean.getFollow());
                adapterRight.updateNum(TopicscontentActivity.inPosition, TopicscontentActivity.outPosition, newBean);
                adapterRight.notifyItemChanged(TopicscontentActivity.outPosition);
            }
            // 只在从话题页返回时处理一次：之后的onResume(或新建的本页)不再改行、不再重载我的关注
            TopicscontentActivity.firstFollow = TopicscontentActivity.isfollow;
            // myAreaTo acts as a one-time flag: if it is non-empty, it is cleared, and the
            // followed list is reloaded for a logged-in user.
            if (TopicscontentActivity.myAreaTo.isEmpty()) {
                return;
            }
            TopicscontentActivity.myAreaTo = "";
            if (SPUtils.isLoginUser(mContext)) {
                sendRequestPost("https://www.app-server.example/api/app/show_follow", myId + "", "id");
            } else {
                return;
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both orientation branches do the same thing, so only the height after the change
        // decides. For example, 1080x1920 in portrait gives height 1920, so icons show; in
        // landscape the height is 1080, so they are removed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dm.heightPixels <= 1100) {
                smallScreen();
            } else {
                bigScreen();
            }
        } else {
            if (dm.heightPixels <= 1100) {
                smallScreen();
            } else {
                bigScreen();
            }
        }
    }

    /**
     * 屏幕小，取消drawableTop
     */
    private void smallScreen() {
        rbFootball.setCompoundDrawables(null, null, null, null);
        rbBasketball.setCompoundDrawables(null, null, null, null);
        rbGame.setCompoundDrawables(null, null, null, null);
        rbSynthesis.setCompoundDrawables(null, null, null, null);
        rbMyFollow.setCompoundDrawables(null, null, null, null);
        // CENTER centers the label once its top icon is gone; bigScreen uses CENTER_HORIZONTAL so
        // the icon stays above the text.
        rbFootball.setGravity(Gravity.CENTER);
        rbBasketball.setGravity(Gravity.CENTER);
        rbGame.setGravity(Gravity.CENTER);
        rbSynthesis.setGravity(Gravity.CENTER);
        rbMyFollow.setGravity(Gravity.CENTER);
    }

    /**
     * 屏幕较大，显示drawableTop
     */
    private void bigScreen() {
        // The indexes follow the order of the drawables array built in initView. This method must
        // not run before that array exists.
        rbFootball.setCompoundDrawables(null, drawables[2], null, null);
        rbBasketball.setCompoundDrawables(null, drawables[1], null, null);
        rbGame.setCompoundDrawables(null, drawables[3], null, null);
        rbSynthesis.setCompoundDrawables(null, drawables[4], null, null);
        rbMyFollow.setCompoundDrawables(null, drawables[0], null, null);
        rbFootball.setGravity(Gravity.CENTER_HORIZONTAL);
        rbBasketball.setGravity(Gravity.CENTER_HORIZONTAL);
        rbGame.setGravity(Gravity.CENTER_HORIZONTAL);
        rbSynthesis.setGravity(Gravity.CENTER_HORIZONTAL);
        rbMyFollow.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Tab to category id: basketball 1, football 2, game 3, all 4. Each tab first scrolls to
        // the top so the new list starts at its first row.
        switch (i) {
            case R.id.rb_basketball:
                rvRight.scrollToPosition(0);
                //加载主题列表数据
                new getTopics(1, myId).execute();
                break;
            case R.id.rb_footballl:
                rvRight.scrollToPosition(0);
                //加载主题列表数据
                new getTopics(2, myId).execute();
                break;
            case R.id.rb_game:
                rvRight.scrollToPosition(0);
                //加载主题列表数据
                new getTopics(3, myId).execute();
                break;
            case R.id.rb_all:
                rvRight.scrollToPosition(0);
                //加载主题列表数据
                new getTopics(4, myId).execute();
                break;
            case R.id.rb_myfollow:
                rvRight.scrollToPosition(0);
                // A guest gets a toast and no request; the tab stays checked, and rvRight keeps
                // whatever it showed before.
                if (SPUtils.isLoginUser(mContext)) {
                    //加载自己的话题
                    sendRequestPost("https://www.app-server.example/api/app/show_follow", myId + "", "id");
                } else {
                    TopToast.initTopToast(mContext, "请先登录！");
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载非关注的主题列表
     */
    private class getTopics extends AsyncTask<String, String, String> {

        private OkHttpClient client;
        private int uid;
        /**
         * Category id, sent as the "id" form field; uid is sent as "uid".
         */
        private int id;
        /**
         * Set on the background thread and read in onPostExecute; it stays null when the call
         * throws IOException.
         */
        private Response response;


        public getTopics(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("id", id + "")
                        .add("uid", uid + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.app-server.example/api/app/category")
                        .post(requestBody)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is passed through the response field, so the returned string is always
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failed call leaves the current list untouched and only shows a toast.
                if (response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                String responseData = response.body().string();
                // Any reply body that contains "System Error" counts as a server failure and is
                // not parsed.
                if (responseData.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                } else {
                    rvRight.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    CommunityRightMenu menu = gson.fromJson(responseData, CommunityRightMenu.class);
                    List<CommunityRightMenu.DateBean> resultData = menu.getDate();
                    listRight = new ArrayList<>();
                    for (int i = 0; i < resultData.size(); i++) {
                        listRight.add(resultData.get(i));
                    }
                    // A new adapter is built for every load, so adapterRight always refers to the
                    // latest category; onResume relies on this field.
                    adapterRight = new CommunityRightAdapter(getActivity(), mContext, listRight, R.layout.rvitem_right);
                    initLlManager(rvRight, LinearLayoutManager.VERTICAL, false);
                    rvRight.setAdapter(adapterRight);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
