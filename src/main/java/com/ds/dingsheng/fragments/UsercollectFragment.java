/*
 * Shows, page by page, the collected posts and videos of the user whose id is in
 * UserActivity.userId, with pull-to-refresh and load-on-scroll. initView builds the list and
 * starts the first getMyCollect task only when UserActivity.collectNum is non-zero; otherwise it
 * shows a hint and loads nothing. Each task posts userId, myId and the page counter number,
 * appends the rows to listCollect and advances number. Tapping a row opens an essay or video
 * screen for a result, and the like and comment changes that come back are applied to that row
 * through the adapter.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.MeCollectAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyCollectMenu;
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
 * 用户详情的我的收藏界面
 */

public class UsercollectFragment extends BaseFragment {

    private TextView tvHint;
    /**
     * Zero-based index of the next page to request; reset to 0 on refresh and incremented after
     * each non-empty page.
     */
    private int number = 0;
    private List<MyCollectMenu.CollectBean> listCollect;
    private MeCollectAdapter adapter;
    private int userId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // userId is read from UserActivity's static field once, when the view is built.
        userId = UserActivity.userId;//本界面的user
        listCollect = new ArrayList<>();
        initSwipeRefresh(R.id.swipe_medata);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The rows are announced as removed before the list is cleared and number is reset, so
            // the new task starts again from the first page.
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            listCollect.clear();
            number = 0;
            new getMyCollect().execute();
        });
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                adapter.setLoadState(adapter.LOADING);
                new getMyCollect().execute();
            }
        };
        mRv = fd(R.id.rv_mineposting);
        adapter = new MeCollectAdapter(getActivity(), mContext, listCollect, R.layout.rvitem_recommend, onLoadListenerHelper);
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener((parent, view1, position) -> {
            Intent intent = null;
            MyCollectMenu.CollectBean collectData = listCollect.get(position);
            // A video_type of 0 opens the essay screen; any other value opens the video screen,
            // which also needs the video URL.
            if (collectData.getVideo_type() == 0) {//文章界面
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", collectData.getVideo_url());
            }
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", collectData.getId());
            intent.putExtra("position", position);
            // Request code 4 is the one onActivityResult checks for.
            startActivityForResult(intent, 4);
        });
        adapter.setOnItemGoodListener(position -> {
            // Likes from the list are applied only for a logged-in user; otherwise the login
            // screen is opened and the row is left unchanged.
            if (SPUtils.isLoginUser(mContext)) {
                adapter.updateGoodNum(position);
            } else {//去登录
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        initLlManager(mRv, LinearLayout.VERTICAL, false);
        mRv.setAdapter(adapter);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);//注意禁用掉动画
        // A count of 0 shows the empty hint and skips the first fetch, so the list stays empty
        // until a pull-to-refresh.
        if (UserActivity.collectNum == 0) {
            tvHint = fd(R.id.tv_postinghint);
            tvHint.setText("该用户暂无收藏内容");
            tvHint.setVisibility(View.VISIBLE);

        } else {
            new getMyCollect().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 1) {//点赞评论回来
            String good = null;
            int position = data.getIntExtra("position", 0);
            MyCollectMenu.CollectBean collectData = listCollect.get(position);
            // When the "good" extra is absent it defaults to 3, which the branch below treats as
            // no like.
            int clickGood = data.getIntExtra("good", 3);
            int num = data.getIntExtra("comment", 0);
            if (clickGood == 3) {//没点赞
                if (num != 0) {
                    adapter.updateCommentNum(position, collectData.getTotal() + num);
                }
            } else if (clickGood == 1) {//点赞，点过赞则不更新
                good = collectData.getZan();
                if (!good.equals("ok")) {
                    // For a row with zan not "ok", highlight 3 and total 7, a result with good 1
                    // and comment 2 calls updateNum(position, "ok", 4, 9).
                    adapter.updateNum(position, "ok", collectData.getHightlight() + 1, collectData.getTotal() + num);
                    return;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets BaseActivity's static isGood to 3 each time this fragment pauses; 3 is also the
        // default used for the "good" extra above.
        BaseActivity.isGood = 3;
    }

    /**
     * Fetches one page in the background and merges it into listCollect on the main thread;
     * doInBackground stores the response in a field for onPostExecute.
     */
    private class getMyCollect extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("id", userId + "")
                        .add("new_id", myId + "")
                        .add("number", number + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.app-server.example/api/app/person_center_collect")
                        .post(requestBody)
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
                // A null response means the call threw an IOException, so a retry hint is shown
                // and both the spinner and the footer are reset.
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
                MyCollectMenu myCollectMenu = new Gson().fromJson(result, MyCollectMenu.class);
                List<MyCollectMenu.CollectBean> newCollect = myCollectMenu.getCollect();
                // An id of 0 on the first item marks the end of the data; outside a refresh the
                // footer switches to LOADING_END.
                if (newCollect.get(0).getId() == 0) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setLoadState(adapter.LOADING_END);
                    }
                } else {
                    int len = newCollect.size();
                    listCollect.addAll(newCollect);
                    // preNum is the row count before this page, where the insert starts.
                    int preNum = listCollect.size() - len;
                    // With 8 rows shown and a page of 4, preNum is 12 - 4 = 8, so rows 8 to 11 are
                    // inserted and then marked as changed.
                    adapter.notifyItemRangeInserted(preNum, len);
                    adapter.notifyItemRangeChanged(preNum, len);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    // The counter advances only after rows were added, so an error or end-marker
                    // response repeats the same page next time.
                    number++;
                }
                // Reached after an end marker or after rows were added, this stops any
                // pull-to-refresh spinner that is still running.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
