/*
 * Shows the users the current account follows, as a list that loads one page at a time. The
 * getFollow task posts myId and the page counter number, adds each non-empty page to listCollect
 * and tells the adapter which rows were inserted. Pull-to-refresh clears the list and sets number
 * back to 0; scrolling near the end, detected by onLoadListenerHelper, fetches the next page.
 * Tapping a row opens UserActivity with request code 4, and a result code of 5 with a new follow
 * value updates that row.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.adapters.FollowCollectAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.FollowMenu;
import com.ds.dingsheng.utils.FullyLinearLayoutManager;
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
 * 右侧关注内容界面
 */
public class FollowcontentFragment extends BaseFragment {

    private TextView mTvTips;
    /**
     * Page index sent to the server. It goes up by one only after a non-empty page and is reset to
     * 0 on refresh.
     */
    private int number = 0;
    private List<FollowMenu.CollectBean> listCollect;
    private FollowCollectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followcontent;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        mTvTips = fd(R.id.tv_tips);
        // Reads a static count from MyFragment; the "no follows" tip shows only when that count is
        // 0.
        if (MyFragment.followNum == 0) {
            mTvTips.setVisibility(View.VISIBLE);
        }
        mRv = fd(R.id.rv_followcontent);
        initSwipeRefresh(R.id.swipe_follow);
        listCollect = new ArrayList<>();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Removals are reported before the clear because getItemCount still counts the old
            // rows here. The lambda runs only after adapter is assigned below.
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            listCollect.clear();
            number = 0;
            new getFollow().execute();
        });
        //上拉加载更多
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int currentPage, int totalCount) {
                //加载中
                adapter.setLoadState(adapter.LOADING);
                new getFollow().execute();
            }
        };
        adapter = new FollowCollectAdapter(getActivity(), mContext, listCollect,
                R.layout.rvitem_follow, onLoadListenerHelper, myId);
        //点击事件
        adapter.setOnItemClickListener((view, viewHolder, position) -> {
            Intent intent = new Intent(mContext, UserActivity.class);
            // position indexes listCollect and returns through the result intent to find the same
            // row again.
            intent.putExtra("essayuserid",listCollect.get(position).getId());
            intent.putExtra("position", position);
            startActivityForResult(intent, 4);
        });
        adapter.setHasStableIds(true);//避免刷新闪烁
        mRv.setLayoutManager(new FullyLinearLayoutManager(mContext, true));
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);//解决动画闪烁
        ((SimpleItemAnimator) (mRv.getItemAnimator())).setSupportsChangeAnimations(false);//注意，使用此功能需要先关闭默认的动画
        mRv.addOnScrollListener(onLoadListenerHelper);
        //开始获取我的关注信息
        new getFollow().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of code 5 count; with no "position" extra, row 0 is used.
        if (requestCode == 4 && resultCode == 5) {
            int position = data.getIntExtra("position", 0);
            String isfollow = data.getStringExtra("isfollow");
            // An empty value means nothing changed, and a value equal to the row's each_other
            // needs no redraw.
            if (isfollow.isEmpty()) {
                return;
            }
            if (isfollow.equals(listCollect.get(position).getEach_other())) {
                return;
            }
            adapter.update(position, isfollow);
        }
    }


    private class getFollow extends AsyncTask<String, String, String> {

        private OkHttpClient client;
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // Both "id" and "myid" carry the current user's id.
                FormBody requestBody = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("myid", myId + "")
                        .add("number", number + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.app-server.example/api/app/follow_collect")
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
            super.onPostExecute(s);
            try {
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                String responseData = response.body().string();
                if (responseData.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统错误，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                } else {
                    Gson gson = new Gson();
                    FollowMenu menu = gson.fromJson(responseData, FollowMenu.class);
                    List<FollowMenu.CollectBean> listTemp = menu.getCollect();
                    //判断接口是否还有数据
                    if (listTemp.get(0).getId() == 0) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);//刷新完成
                        }
                        //没有更多数据
                        adapter.setLoadState(adapter.LOADING_END);
                    } else { //加载数据
                        listCollect.addAll(listTemp);
                        // The new rows are reported from where the list ended before them.
                        adapter.notifyItemRangeInserted(listCollect.size() - listTemp.size(), listTemp.size());
                        //加载完成
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                        number++;
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);//刷新完成
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
