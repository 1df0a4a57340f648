/*
 * Shows a paged list of the posts that the viewed user has recommended, fetched from the
 * person_center_forward endpoint, and works the same way as the posts tab. initView records the
 * profile id, wires refresh, load-more and row clicks, and starts the first getMeRecommend task.
 * Each successful page is appended to `forwardList` and raises `number`; a refresh clears both
 * first. Row clicks open the content screen with request code 3, and onActivityResult applies the
 * like and comment counts that come back.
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
import com.ds.dingsheng.adapters.MeRecommendAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyRecommendMenu;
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
 * @module: 【个人中心 -- 推荐】
 */
public class UserrecommendFragment extends BaseFragment {

    private List<MyRecommendMenu.ForwardBean> forwardList;
    /**
     * Page index sent as "number"; it advances only after a page with rows has been appended.
     */
    private int number = 0;//当前刷新的次数
    /**
     * Copied from UserActivity.userId once in initView, so every request this fragment makes uses
     * the profile that was open when it was created.
     */
    private int userId;//用户id
    private TextView tvHint;
    private MeRecommendAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvHint = fd(R.id.tv_postinghint);
        // The hint text is replaced for this tab and stays visible until the first non-empty page
        // hides it.
        tvHint.setText("该用户暂无推荐帖子");
        tvHint.setVisibility(View.VISIBLE);
        // The shared like flag starts at 3 here and is set back to 3 in onPause.
        BaseActivity.isGood = 3;
        userId = UserActivity.userId;
        forwardList = new ArrayList<>();
        //初始化刷新
        initSwipeRefresh(R.id.swipe_medata);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Rows are removed from the adapter's view before the list is emptied and paging
            // restarts at 0.
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            forwardList.clear();
            number = 0;
            new getMeRecommend().execute();
        });

        //加载监听
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The footer shows loading until the task sets it to complete or end.
                adapter.setLoadState(adapter.LOADING);
                new getMeRecommend().execute();
            }
        };

        mRv = fd(R.id.rv_mineposting);
        adapter = new MeRecommendAdapter(getActivity(), mContext, forwardList,
                R.layout.rvitem_recommend, onLoadListenerHelper);
        // Stable ids let RecyclerView keep each row's view state tied to the same item when rows
        // are rebound.
        adapter.setHasStableIds(true);//状态不错乱
        adapter.setOnItemClickListener((itemView, clickView, position) -> {
            MyRecommendMenu.ForwardBean forwardBean = forwardList.get(position);
            Intent intent;
            // An empty video URL opens the essay screen; otherwise the video screen opens and also
            // receives the URL.
            if (forwardList.get(position).getVideo_url().isEmpty()) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", forwardBean.getVideo_url());//视频地址
            }
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", forwardBean.getId());//文章id
            intent.putExtra("position", position);//位置
            // onActivityResult matches request code 3 and uses "position" to find the row.
            startActivityForResult(intent, 3);
        });
        adapter.setOnItemGoodListener(position -> {
            // A like needs a logged-in user; anyone else is sent to the login screen.
            if (SPUtils.isLoginUser(mContext)) {
                adapter.updateGoodNum(position);
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });

        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(adapter);
        //关闭局部刷新动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRv.getItemAnimator();
        // Turning off change animations keeps single-row count updates from flashing.
        animator.setSupportsChangeAnimations(false);

        // First load, with `number` at 0 and an empty list.
        new getMeRecommend().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only results for request 3 that come back with result code 1.
        if (requestCode == 3 && resultCode == 1) {
            int mPosition = data.getIntExtra("position", 0);
            MyRecommendMenu.ForwardBean dateBean = forwardList.get(mPosition);
            // Defaults to 3, so a missing "good" extra counts as no change to the like state.
            int isGood = data.getIntExtra("good", 3);
            int dealComent = data.getIntExtra("comment", 0);
            // When there is no like change, the new comments are added to the total, e.g. total 8
            // and comment 1 shows 9; 0 new comments skips the update.
            if (isGood == 3) {
                if (dealComent != 0) {
                    adapter.updateCommentNum(mPosition, dateBean.getTotal() + dealComent);
                }
            } else if (isGood == 1) {
                // A row already liked ("ok") is not liked again, which stops a double increment.
                if (dateBean.getZan().equals("ok")) return;
                int comment = dealComent + dateBean.getTotal();
                // Marks the row liked, adds one to getHightlight and sets the combined comment
                // count.
                adapter.updateNum(mPosition, "ok", dateBean.getHightlight() + 1, comment);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whenever this fragment pauses, the shared flag returns to 3.
        BaseActivity.isGood = 3;
    }

    /***********************
     * 个人中心 -- 推荐
     ***********************/


    private class getMeRecommend extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Set on the worker thread and read on the main thread; it stays null if the call threw.
         */
        private Response response;

        @Override
        protected String doInBackground(String... params) {
            try {
                client = new OkHttpClient();
                // Sends the signed-in user's myId, the viewed profile's userId and the page, plus
                // salt, sign and time (epoch seconds).
                FormBody formBody = new FormBody.Builder()
                        .add("new_id", String.valueOf(myId))/*本人id*/
                        .add("id", String.valueOf(userId))/*用户id*/
                        .add("number", String.valueOf(number))
                        .add("salt", salt)//盐值
                        .add("sign", sendSign)//签名
                        .add("time", String.valueOf(TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000))//时间戳
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/person_center_forward")
                        .post(formBody)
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
                // On failure the message differs from the server-error case below; both stop the
                // spinner and reset the footer to complete so the load can be retried.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                String result = response.body().string();
                if (result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                Gson gson = new Gson();
                MyRecommendMenu myRecommendBean = gson.fromJson(result, MyRecommendMenu.class);
                List<MyRecommendMenu.ForwardBean> date = myRecommendBean.getForward();
                // A first entry with id 0 means the page is empty.
                int id = date.get(0).getId();
                if (id == 0) {//没有数据
                    // A refresh that returns nothing just stops the spinner; an empty load-more
                    // page sets the footer to its end state.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    adapter.setLoadState(adapter.LOADING_END);
                } else {
                    forwardList.addAll(date);
                    // The new rows start where the list ended before them.
                    adapter.notifyItemRangeInserted(forwardList.size() - date.size(), date.size());
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    // Advances paging only after rows have actually been added.
                    number++;
                    tvHint.setVisibility(View.GONE);
                }

                // Ends the refresh spinner after a successful refresh.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (IOException e) {
                // Comes from string() when the body is read.
                e.printStackTrace();
            }
        }
    }

}
