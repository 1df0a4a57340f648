/*
 * Lists users for the user id in the "showid" argument, fetched page by page from the
 * follow_collect endpoint, in a RecyclerView with pull-to-refresh and load-on-scroll. The refresh
 * listener, the scroll helper and initView each start a getFollow task. The task posts userId,
 * myId and the page counter number, and its onPostExecute appends the returned rows to listCollect
 * and advances number. Because listCollect and number are shared by all these paths, a refresh
 * must clear the list and zero the counter before it starts its task. Tapping a row opens
 * UserActivity for a result, and a changed follow value that comes back is written into the
 * adapter.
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
 * 我的关注界面
 */
public class UserFollowFragment extends BaseFragment {

    private List<FollowMenu.CollectBean> listCollect;
    private FollowCollectAdapter adapter;
    /**
     * Zero-based index of the next page to request; it is sent as the "number" form field and
     * grows by one per non-empty page.
     */
    private int number;
    private int userId;
    private TextView mTvTips;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followcontent;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        mTvTips = fd(R.id.tv_tips);
        mTvTips.setVisibility(View.GONE);
        mRv = fd(R.id.rv_followcontent);
        userId = getArguments().getInt("showid");

        // The scroll helper calls onLoading when the list nears its end; the footer is switched to
        // LOADING and the page at the current number is fetched.
        onLoadListenerHelper=new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                adapter.setLoadState(adapter.LOADING);
                new getFollow().execute();
            }
        };
        //初始化下拉刷新
        initSwipeRefresh(R.id.swipe_follow);
        //下拉刷新的操作
        swipeRefreshLayout.setOnRefreshListener(()->{
            // Rows are announced as removed using the adapter's current count before the backing
            // list is emptied, then number goes back to 0 so the task fetches the first page
            // again.
            adapter.notifyItemRangeRemoved(0,adapter.getItemCount());
            listCollect.clear();
            number=0;
            new getFollow().execute();
        });

        listCollect = new ArrayList<>();
        adapter = new FollowCollectAdapter(getActivity(),mContext, listCollect,R.layout.rvitem_follow,onLoadListenerHelper,myId);
        // position indexes listCollect, so it stays valid only while the list and the adapter
        // agree on row order.
        adapter.setOnItemClickListener((parent, view1, position) -> {
            Intent intent = new Intent(mContext, UserActivity.class);
            intent.putExtra("essayuserid", listCollect.get(position).getId());
            // The position travels to UserActivity and comes back in the result, so
            // onActivityResult knows which row to update.
            intent.putExtra("position", position);
            startActivityForResult(intent, 4);
        });
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(mContext, true);
        adapter.setHasStableIds(true);
        mRv.setLayoutManager(manager);
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);

        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mRv.addOnScrollListener(onLoadListenerHelper);

        // The first page (number 0) is loaded as soon as the view is built.
        new getFollow().execute();
    }

    /**
     * Fetches one page in the background and merges it into the list on the main thread; the
     * fields are filled in doInBackground and read in onPostExecute.
     */
    private class getFollow extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder()
                        .add("id", userId + "")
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
            // The result is carried in the response field rather than returned, so onPostExecute
            // reads response directly and ignores s.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // response stays null when execute threw an IOException, so the user gets a retry
                // hint and both the refresh spinner and the footer are reset.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                String result = response.body().string();
                if (result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统错误，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                FollowMenu followMenu = new Gson().fromJson(result, FollowMenu.class);
                List<FollowMenu.CollectBean> newCollect = followMenu.getCollect();
                // A first item with id 0 is how the response marks that no more rows exist. During
                // pull-to-refresh this only stops the spinner; during scroll loading the footer
                // shows LOADING_END.
                if (newCollect.get(0).getId() == 0) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setLoadState(adapter.LOADING_END);
                    }
                } else {
                    int len = newCollect.size();
                    for (int i = 0; i < len; i++) {
                        FollowMenu.CollectBean bean = newCollect.get(i);
                        listCollect.add(bean);
                    }
                    // preNum is the row count before this page, where the insert starts.
                    int preNum = listCollect.size() - len;
                    // With 10 rows already shown and a page of 5, preNum is 15 - 5 = 10 and rows
                    // 10 to 14 are announced.
                    adapter.notifyItemRangeInserted(preNum, len);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    // The counter moves only after rows were added, so a failed or end-marker
                    // response leaves the same page to be requested again.
                    number++;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the row-click launch; result code 5 is the only one handled here.
        if (requestCode == 4 && resultCode == 5) {
            int position = data.getIntExtra("position", 0);
            String isFollow = data.getStringExtra("isfollow");
            if (!isFollow.isEmpty()) {
                String follow = listCollect.get(position).getEach_other();
                // The adapter is updated only when the returned value differs from the row's
                // each_other value.
                if (isFollow.equals(follow)) {
                    return;
                } else {
                    adapter.update(position, isFollow);
                }
            }
        }
    }
}
