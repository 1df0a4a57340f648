/*
 * Shows a paged list of posts for one topic area, fetched by POST from one of two endpoints chosen
 * by the "showid" argument. initView wires a swipe refresh, a loader for the bottom of the list,
 * and click and like handlers, then starts the first getData task. Each getData run sends the area
 * id, the user id and the page counter number; onPostExecute adds the returned posts to mData and
 * advances number only after a page that held posts. The listeners and the task share number and
 * loading: refresh resets number to 0, and loading stops the scroll listener from starting a
 * second request while one is running.
 */
package com.ds.dingsheng.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.adapters.EssayMainAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 话题广场订阅模块
 */
public class TopicsrecommendFragment extends BaseFragment {

    //话题主页对应的ID
    private int id;

    //话题板块
    private String topic;

    //参数
    private Bundle bundle;

    //获取数据的URL地址
    private String url;

    //进度条
    private Dialog dialog;

    //判断是开始获取数据还是加上拉刷新
    private int number = 0;
    private boolean loading;//上一页还在加载时不再请求，免得同一页加载两次

    @Override
    protected void initView(final View v, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so callers must pass a Bundle.
        // "showtopicsarea" becomes the id sent to the server, and "showtopics" is the label
        // stamped onto every post received.
        bundle = getArguments();
        id = bundle.getInt("showtopicsarea");
        topic = bundle.getString("showtopics");
        // A "showid" of 0 selects the first endpoint; any other value selects the endpoint whose
        // path ends in "_time".
        int isOpen = bundle.getInt("showid");
        if(isOpen == 0) {
            url = "https://www.forum-api.example/api/app/post_two_category";
        }else {
            url = "https://www.forum-api.example/api/app/post_two_category_time";
        }

        initSwipeRefresh(R.id.swip_topics);
        // Pull-to-refresh reloads page 0 into an empty list, so the newest posts come first.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // number must be back to 0 before execute(), because doInBackground reads it when it
            // builds the form; onPostExecute then sees isRefreshing() true and inserts the page at
            // the top.
            number = 0;
            mData.clear();
            mIssueAdapter.notifyDataSetChanged();
            new getData().execute();
        });

        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                //底部加载
                if (loading) return;
                // loading is cleared at the start of onPostExecute on every outcome, including a
                // failed call, so the next scroll can try again.
                loading = true;
                // The footer keeps the LOADING state until onPostExecute sets LOADING_COMPLETE or
                // LOADING_END.
                mIssueAdapter.setLoadState(mIssueAdapter.LOADING);
                new getData().execute();
            }
        };

        mRv = fd(R.id.rv_topicscontent);
        mIssueAdapter = new EssayMainAdapter(getActivity(), mContext, mData, R.layout.rvitem_topicscontent, onLoadListenerHelper);
        ((SimpleItemAnimator)mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mIssueAdapter.setHasStableIds(true);
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(mIssueAdapter);
        mRv.setItemViewCacheSize(10);
        // pos indexes mData directly, so mData must stay in step with the adapter's rows.
        mIssueAdapter.setOnItemClickListener(pos -> {
            Intent intent = new Intent(mContext, EssaycontentActivity.class);
            intent.putExtra("essayid", mData.get(pos).getId());
            intent.putExtra("isgone", "ungone");
            intent.putExtra("position", pos);
            startActivityForResult(intent, 1);
        });
         //点赞事件
         mIssueAdapter.setOnItemGoodListener(pos -> {
             // Only a logged-in user can like a post; anyone else is sent to the login screen and
             // the count stays unchanged.
             if(SPUtils.isLoginUser(mContext)) {
                 mIssueAdapter.updateGoodNum(pos);
             }else {
                 startActivity(new Intent(mContext, LoginActivity.class));
             }
         });

        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        // The first load runs with number 0, so onPreExecute shows the blocking progress dialog;
        // later pages load without it.
        new getData().execute();
    }

    private class getData extends AsyncTask<String, String, String> {

        private Response response;
        private OkHttpClient client;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so onPostExecute can dismiss it, and show() is skipped
            // when the host activity is no longer alive.
            if(number == 0) {
                LoadDialog.Builder builder = new LoadDialog.Builder(getContext()).setMessage("加载中").
                        setCancelable(true).setCancelOutSide(false);
                dialog = builder.create();
                if(ActivityHelper.isSurvive(getActivity())) {
                    dialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder().
                        add("id", ""+id).
                        add("uid", ""+myId).
                        add("number", ""+number).
                        build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the stored response, which stays
            // null when execute() threw.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loading = false;
            try {
                // A null response means the call failed. The dialog is dismissed and the spinner
                // is stopped before returning, and number is left unchanged.
                if(response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    if(ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                    if(swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                String data = response.body().string();
                // The server reports errors inside the body, so they are detected by a substring
                // check before any JSON parsing.
                if(data.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    if(ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                    if(swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                EssayMainMenu menu = new Gson().fromJson(data, EssayMainMenu.class);
                List<EssayMainMenu.DateBean> list = menu.getDate();
                // A first element whose id is 0 marks a page with no posts: the footer switches to
                // LOADING_END and number does not advance.
                if(list.get(0).getId() == 0) {
                    mIssueAdapter.setLoadState(mIssueAdapter.LOADING_END);
                    if(number == 0 && ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                }else {
                    int size = list.size();
                    // During refresh the list was emptied, so the items fill indices 0..size-1.
                    if(swipeRefreshLayout.isRefreshing()) {
                        // Unlike the append branch, this branch leaves the footer state as it is.
                        for(int i = 0; i < size; i++) {
                            EssayMainMenu.DateBean dataBean = list.get(i);
                            dataBean.setTopic(topic);
                            mData.add(i, dataBean);
                            mIssueAdapter.notifyItemInserted(i);
                        }
                    }else {
                        for(int i = 0; i < size; i++) {
                            EssayMainMenu.DateBean dataBean = list.get(i);
                            dataBean.setTopic(topic);
                            mData.add(dataBean);
                        }
                        // The new items follow the rows already shown.
                        mIssueAdapter.notifyItemRangeInserted(mData.size() - size, size);
                        mIssueAdapter.setLoadState(mIssueAdapter.LOADING_COMPLETE);
                    }
                    if(number == 0) {
                        if(ActivityHelper.isSurvive(getActivity())) {
                            dialog.dismiss();
                        }
                    }
                    // number counts the pages that held posts; after the first page it becomes 1,
                    // so the next scroll requests page 1.
                    number++;
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after success, after an empty page and after an IOException from string(), so
            // the refresh spinner stops on each of these paths.
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topicsrecommend;
    }

}
