/*
 * Shows a paged list of the posts written by the user whose profile is open (UserActivity.userId),
 * fetched from the person_center_post endpoint. initView wires pull-to-refresh, scroll-driven
 * load-more and row clicks, then starts the first getUserPosting task. Each task posts the current
 * page counter `number`; when the page has rows, the task appends them to `me` and then increments
 * `number`. Refresh sets `number` back to 0 and empties `me` before reloading, which keeps the
 * counter and the list in step. Clicking a row opens the essay or video screen for a result, and
 * onActivityResult copies the like and comment changes reported back onto that row.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.MePostingAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyPostingMenu;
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
 * @module: 【个人中心 -- 帖子】
 */
public class UserpostingFragment extends BaseFragment {

    private TextView tvTips;
    private MePostingAdapter adapter;
    /**
     * Page index sent as "number". It grows only after a page with rows has been appended, so a
     * failed or empty load asks for the same page again next time.
     */
    private int number = 0;//加载次数
    /**
     * The adapter is built on this same list instance, so it is only changed in place (clear,
     * addAll) and never reassigned after initView.
     */
    private List<MyPostingMenu.PostingBean> me;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvTips = fd(R.id.tv_postinghint);
        // The hint stays up until the first non-empty page arrives; onPostExecute hides it then.
        tvTips.setVisibility(View.VISIBLE);
        //初始化刷新
        initSwipeRefresh(R.id.swipe_medata);
        swipeRefreshLayout.setOnRefreshListener(() -> {
                    // The removal is announced while `me` still holds its rows; the page counter
                    // then goes back to 0 so the reload starts from the first page.
                    adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
                    number = 0;
                    me.clear();
                    new getUserPosting().execute();
                }
        );
        //加载监听
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Switches the footer to its loading state; the task later moves it to complete or
                // end.
                adapter.setLoadState(adapter.LOADING);
                new getUserPosting().execute();
            }
        };

        me = new ArrayList<>();
        mRv = fd(R.id.rv_mineposting);
        adapter = new MePostingAdapter(getActivity(), mContext, me,
                R.layout.rvitem_posting, R.id.rv_mineposting, onLoadListenerHelper);
        adapter.setOnItemClickListener((itemView, clickView, position) -> {
            Intent intent;
            // An empty video URL marks a text post; any other value opens the video screen and
            // passes the URL along.
            if (me.get(position).getVideo_url().isEmpty()) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", me.get(position).getVideo_url());//视频地址
            }

            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", me.get(position).getId());//文章id
            intent.putExtra("position", position);//位置
            // Request code 6 is the one onActivityResult checks; "position" lets the returned
            // values be matched to this row.
            startActivityForResult(intent, 6);
        });
        adapter.setOnItemGoodListener(position -> {
            // A like needs a logged-in user; otherwise the login screen opens and the row is left
            // unchanged.
            if (SPUtils.isLoginUser(mContext)) {
                adapter.updateGoodNum(position);
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        //关闭局部刷新动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRv.getItemAnimator();
        // With change animations off, the single-row redraws done by updateGoodNum and updateNum
        // do not flash.
        animator.setSupportsChangeAnimations(false);

        // First load: `me` is empty and `number` is 0 at this point.
        new getUserPosting().execute();
    }

    //帖子列表，子返回被点击的item，接收新的值，再更新列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the content screen (request 6) with result code 1 are applied. A
        // "good" value of 3 adds just the new comments to the stored total, e.g. total 5 and
        // comment 2 gives 7; a value of 1 means the post was liked there.
        if (requestCode == 6 && resultCode == 1) {
            // If the extra is missing, the position defaults to 0.
            int mPosition = data.getIntExtra("position", 0);
            MyPostingMenu.PostingBean dateBean = me.get(mPosition);
            int isGood = data.getIntExtra("good", 0);
            int dealComment = data.getIntExtra("comment", 0);//评论数

            if (isGood == 3) {
                if (dealComment != 0) {
                    adapter.updateCommentNum(mPosition, dealComment + dateBean.getTotal());
                }
            } else if (isGood == 1) {
                // A row already marked "ok" is left alone, so its like count is not raised a
                // second time.
                if (dateBean.getZan().equals("ok")) {
                    return;
                }
                int newNum = dealComment + dateBean.getTotal();
                // Marks the row liked, adds one to the getHightlight count and sets the new
                // comment total, e.g. 4 likes, total 5 and comment 2 becomes 5 likes and 7
                // comments.
                adapter.updateNum(mPosition, "ok", dateBean.getHightlight() + 1, newNum);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the shared BaseActivity.isGood flag back to 3 whenever this fragment leaves the
        // foreground.
        BaseActivity.isGood = 3;
    }


    /***********************
     * 个人中心 -- 发帖
     ***********************/
    private class getUserPosting extends AsyncTask<String, String, String> {

        private OkHttpClient client;
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the call
         * threw before any response arrived.
         */
        private Response response;

        @Override
        protected String doInBackground(String... param) {
            try {
                client = new OkHttpClient();
                // Sends the viewed profile id, the signed-in user's myId, the page, and the salt,
                // sign and time fields; time is the current epoch in seconds.
                FormBody formBody = new FormBody.Builder()
                        .add("id", String.valueOf(UserActivity.userId))//用户id
                        .add("new_id", String.valueOf(myId))//本人id
                        .add("number", String.valueOf(number))//页面
                        .add("salt", salt)//盐值
                        .add("sign", sendSign)//签名
                        .add("time", String.valueOf(TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000))//时间戳
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/person_center_post")
                        .post(formBody)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The outcome travels through the `response` field, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null response means the request failed: show a toast, stop the spinner and
                // reset the footer to complete so scrolling can trigger the load again.
                if (response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                String result = response.body().string();
                // A body that contains this error text is handled the same way as a failed
                // request.
                if (result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                Gson gson = new Gson();
                MyPostingMenu myPostingBean = gson.fromJson(result, MyPostingMenu.class);
                List<MyPostingMenu.PostingBean> date = myPostingBean.getPosting();
                // The server marks an empty page with a first entry whose id is 0.
                int id = date.get(0).getId();
                if (id == 0) {//没有数据
                    // On a refresh that returns nothing, only the spinner stops. During load-more,
                    // an empty page switches the footer to its end state instead.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    adapter.setLoadState(adapter.LOADING_END);
                } else {
                    me.addAll(date);
                    // The new rows start where the list ended before them.
                    adapter.notifyItemRangeInserted(me.size() - date.size(), date.size());
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    // The next load asks for the following page only because this one succeeded.
                    number++;
                    tvTips.setVisibility(View.GONE);
                }

                // Stops the spinner after a refresh that did return rows.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
