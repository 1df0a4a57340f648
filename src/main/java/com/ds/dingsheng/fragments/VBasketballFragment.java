/*
 * Shows a paged list of the videos in one category, whose id comes from the fragment argument
 * "showid", fetched from the category_post_video endpoint into BaseFragment's mData and adapter.
 * Refresh, scroll-driven load-more and the first load each start a getData task. The `loading`
 * flag allows only one load-more task at a time, and requests for page 0 show a blocking load
 * dialog. Inline players are released when their row scrolls off screen, unless they are full
 * screen, and all players are released when the fragment pauses.
 */
package com.ds.dingsheng.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jzvd.Jzvd;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.EssayMainAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.JzvdStd;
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
 * @module: 【视频列表 - 篮球】
 */
public class VBasketballFragment extends BaseFragment {

    private Bundle bundle;
    private int id;//栏目id
    private int number = 0;//当前刷新的次数
    private boolean loading;//上一页还在加载时不再请求，免得同一页加载两次
    /**
     * Created in onPreExecute for page-0 requests and dismissed when that request ends.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_videoall;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        bundle = getArguments();
        // Bundle.getInt returns 0 when "showid" is absent.
        id = bundle.getInt("showid");//文章分类id
        //初始化刷新
        initSwipeRefresh(R.id.swipe_classiall);
        // Refresh reloads page 0 into an empty list, so the newest videos come first.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            number = 0;
            mData.clear();
            // The full-list change is announced after the clear, so the adapter sees an empty list
            // before page 0 is requested again.
            adapter.notifyDataSetChanged();
            new getData().execute();
        });

        //加载监听
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Footer goes to loading. The task sets 2 after an append, or 3 when the page is
                // empty. One gesture can call this several times: only the first one loads.
                if (loading) return;
                // Set here and cleared at the start of onPostExecute, whatever the outcome.
                loading = true;
                adapter.setLoadState(adapter.LOADING);
                new getData().execute();
            }
        };

        mRv = fd(R.id.rv_issue);
        adapter = new EssayMainAdapter(getActivity(), mContext, mData, R.layout.rvitem_mine_issue, onLoadListenerHelper);
        adapter.setHasStableIds(true);//状态不错乱
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(adapter);
        // Keeps up to 10 off-screen row views ready so scrolling back does not rebind them.
        mRv.setItemViewCacheSize(10);

        adapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(mContext, VideocontentActivity.class);
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", mData.get(position).getId());//文章id
            intent.putExtra("videourl", mData.get(position).getVideo_url());//视频地址
            intent.putExtra("position", position);//位置
            // Request code 1, with the row's article id, video URL and position.
            startActivityForResult(intent, 1);
        });

        adapter.setOnItemGoodListener(position -> {
            if (SPUtils.isLoginUser(mContext)) {
                adapter.updateGoodNum(position);
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });

        mRv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A player in the detached row is released only if it is playing the current URL
                // and is not full screen, so a full-screen video keeps playing when its row
                // scrolls away.
                Jzvd jzvd = view.findViewById(R.id.jzvd_video);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                        jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()) &&
                        Jzvd.CURRENT_JZVD != null &&
                        Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }
        });

        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        //关闭局部刷新动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        new getData().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback whenever the fragment pauses.
        JzvdStd.releaseAllVideos();
    }

    /*
     * 获取数据列表
     * */
    private class getData extends AsyncTask<String, String, String> {

        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears for the first load and for every refresh, because a refresh sets
            // `number` back to 0.
            if (number == 0) {
                LoadDialog.Builder builder = new LoadDialog.Builder(getContext()).setMessage("加载中").setCancelable(true).setCancelOutSide(false);
                dialog = builder.create();
                // The dialog is shown only while the host activity is still alive.
                if (ActivityHelper.isSurvive(getActivity())) dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                client = new OkHttpClient();
                // Sends the category id, myId so the server can report which rows this user has
                // liked, and the page number.
                FormBody formBody = new FormBody.Builder()
                        .add("id", String.valueOf(id))//栏目编号
                        .add("uid", String.valueOf(myId))//用户编号（判定是否点赞）
                        .add("number", String.valueOf(number))//第几次刷新
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/category_post_video")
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
            // Cleared before any result handling, so both failures and successes allow the next
            // load-more.
            loading = false;
            try {
                // On a null response or a server-error body: show a toast, close the page-0 dialog
                // and stop the spinner; the footer state is not changed.
                if (response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    if (ActivityHelper.isSurvive(getActivity())) dialog.dismiss();
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                String result = response.body().string();
                if (result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    if (ActivityHelper.isSurvive(getActivity())) dialog.dismiss();
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }
                Gson gson = new Gson();
                EssayMainMenu menuBean = gson.fromJson(result, EssayMainMenu.class);
                List<EssayMainMenu.DateBean> forData = menuBean.getDate();
                // The server marks an empty page with a first entry whose id is 0.
                int id = forData.get(0).getId();
                if (id == 0) {//没有数据
                    // An empty page puts the footer in its end state; the dialog is closed only
                    // when this was page 0.
                    adapter.setLoadState(adapter.LOADING_END);
                    if (number == 0) {
                        if (ActivityHelper.isSurvive(getActivity())) dialog.dismiss();
                    }
                } else {
                    int size = forData.size();
                    // On refresh the list was emptied, so the rows fill indices 0..size-1.
                    if (swipeRefreshLayout.isRefreshing()) {
                        //下拉刷新：新数据插到列表头部
                        for (int i = 0; i < size; i++) {
                            mData.add(i, forData.get(i));
                            // Each row is announced at its own index as it is inserted.
                            adapter.notifyItemInserted(i);
                        }
                    } else {
                        mData.addAll(forData);
                        // The new rows follow the rows already shown.
                        adapter.notifyItemRangeInserted(mData.size() - size, size);
                        // Only the load-more path resets the footer to complete.
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                    }
                    if (number == 0) {
                        if (ActivityHelper.isSurvive(getActivity())) dialog.dismiss();
                    }
                    // The page counter moves on only after rows were added.
                    number++;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs after both the empty and the filled paths, and after an IOException, so the
            // spinner always stops there; the early returns stop it themselves.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
