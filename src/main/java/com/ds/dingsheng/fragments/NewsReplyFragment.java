/*
 * Lists replies to the user's posts page by page and opens the related article when a row is
 * tapped. initView builds the list, scroll helper and adapter, then starts the first request
 * straight away; later pages come from the scroll helper, and pull-to-refresh restarts at page 0.
 * Each getReplyData task posts the user id, page number and signing fields, then on the main
 * thread parses the JSON with Gson and appends rows to replyDatas. The counter number advances
 * only after a page with data arrives, and a first entry with id 0 ends paging and shows the tips
 * view.
 */
package com.ds.dingsheng.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.adapters.NewsPostbackAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsReplyMenu;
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
 * 管理查询回复内容的fragment
 * 滑动加载
 * 下拉刷新，
 * 点击跳转文章详情
 */

public class NewsReplyFragment extends BaseFragment{
    private NewsPostbackAdapter adapter;
    /**
     * Rows shown by the adapter; each add or clear is paired with a notify call so adapter
     * positions match.
     */
    private List<NewsReplyMenu.DateBean>replyDatas;
    private TextView tvTips;
    /**
     * Page index sent as the number form field; starts at 0, resets on refresh, and rises only
     * after a page with rows.
     */
    private int number = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_replycontent;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRv = fd(R.id.rv_newspostbackcontent);
        tvTips = fd(R.id.tv_tips);

        // Created before the adapter, which is built on this list, and before any request, which
        // appends to it.
        replyDatas = new ArrayList<>();

        initHandle();
        //实例化加载更多协助类
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                adapter.setLoadState(adapter.LOADING);//设置成正在加载
                new NewsReplyFragment.getReplyData().execute();
            }
        };
        //实例化下拉刷新
        initSwipeRefresh(R.id.swipe_news);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Removal is announced with the old size before clear(), since the size is 0
            // afterwards; number then resets so the request fetches page 0.
            adapter.notifyItemRangeRemoved(0, replyDatas.size());
            replyDatas.clear();
            number = 0;
            new NewsReplyFragment.getReplyData().execute();
        });

        // The scroll helper is passed into this constructor, so it has to be built first; the
        // helper's callback reads the adapter field only when it fires, so the reverse dependency
        // is fine.
        adapter = new NewsPostbackAdapter(mContext, replyDatas, R.layout.rvitem_newspostback, onLoadListenerHelper);
        adapter.setOnItemClickListener((view1, viewHolder, position1) -> {//跳转到文章界面
            Intent intent = new Intent(mContext, EssaycontentActivity.class);
            intent.putExtra("isgone","gone");
            // Sends the tapped reply's id as essayid, plus the isgone extra, to the article
            // screen.
            intent.putExtra("essayid",replyDatas.get(position1).getId());
            startActivity(intent);
        });
        initLlManager(mRv,RecyclerView.VERTICAL,false);
        mRv.setAdapter(adapter);
        mRv.addOnScrollListener(onLoadListenerHelper);

        // This list loads its first page as soon as the view is built, not when the fragment
        // becomes visible.
        new getReplyData().execute();
    }

    /**
     * 初始化handler
     */
    private void initHandle(){
        // Handler() with no looper argument binds to the calling thread's looper.
        handler = new Handler();
    }

    /**
     * 请求拉取回复消息的任务，表单的key分别为id,number,salt,sign,time
     */
    @SuppressLint("StaticFieldLeak")
    protected class getReplyData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Set in doInBackground and read in onPostExecute; left null when the call throws
         * IOException, which sends onPostExecute to the network-delay branch.
         */
        private Response response;

        @Override
        protected String doInBackground(String... params) {
            try {
                client = new OkHttpClient();
                // The time field is the current Unix time in seconds: milliseconds from
                // date2Millis divided by 1000 with the remainder dropped, so 12,345 ms gives 12.
                FormBody requestBody = new FormBody.Builder()
                        .add("id",myId + "")
                        .add("number",number + "")
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time",TimeUtils.date2Millis(TimeUtils.getNowDate())/1000 + "")
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.app.example/api/app/my_news_reply")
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
        protected void onPostExecute(String results) {
            try {
                // Failure paths leave number unchanged, so the next request repeats the same page.
                if (response == null) {
                    TopToast.initTopToast(mContext,"网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }else{
                    // Reads the body buffered in the background; string() may still throw
                    // IOException, caught below.
                    String loadReplyData = response.body().string();
                    //关键词判断
                    if (loadReplyData.contains("System Error")){
                        // Any body containing System Error counts as a server fault, whatever else
                        // it holds.
                        TopToast.initTopToast(mContext,"系统维护，请稍后重试");
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                        return;
                    }else{
                        //解析返回结果转成集合replyBeanList
                        Gson gson = new Gson();
                        NewsReplyMenu newsReplyMenu = gson.fromJson(loadReplyData,NewsReplyMenu.class);
                        List<NewsReplyMenu.DateBean>replyBeanList = newsReplyMenu.getDate();

                        //判断是否拉取到内容
                        if (replyBeanList.get(0).getId() == 0){
                            // A first entry with id 0 means no more replies; the page is not
                            // added, and tvTips is made visible with whatever text it already
                            // holds.
                            adapter.setLoadState(adapter.LOADING_END);//设置成加载到底
                            tvTips.setVisibility(View.VISIBLE);
                        }else {//拉取到数据
                            //添加进list
                            replyDatas.addAll(replyBeanList);
                            //通知更新数据
                            adapter.notifyItemRangeInserted(replyDatas.size() - replyBeanList.size(), replyBeanList.size());
                            // The range notified above starts where the list ended before this
                            // page.
                            adapter.setLoadState(adapter.LOADING_COMPLETE);//设置成加载完毕
                            // Advanced only after rows were added; with 10 rows and a page of 10,
                            // the insert above covered positions 10 to 19, and the next request
                            // asks for the following page.
                            ++number;
                            tvTips.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //结束下拉刷新
            if (swipeRefreshLayout.isRefreshing()){
                // Stops the spinner after a success path or a caught IOException; the early
                // returns above stop it themselves.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
