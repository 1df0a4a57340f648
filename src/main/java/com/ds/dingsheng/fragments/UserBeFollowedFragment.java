/*
 * Shows a paged list of FansMenu.ConcernBean entries for the user whose id arrives as the "showid"
 * argument. Each getFollow run posts that user id, the viewer's id and the page counter number. It
 * then adds the returned entries to listConcern and advances number after a page that held
 * entries. The scroll listener asks for the next page, and swipe refresh clears the list and
 * resets number to 0. Opening a user's profile returns a follow state that onActivityResult writes
 * back into that row.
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
import com.ds.dingsheng.adapters.FollowConcernAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.FansMenu;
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

public class UserBeFollowedFragment extends BaseFragment {

    private int userId;

    private List<FansMenu.ConcernBean> listConcern;

    private FollowConcernAdapter adapter;

    private TextView tvTips;

    private int number = 0;

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        mRv = fd(R.id.rv_followcontent);
        tvTips = fd(R.id.tv_tips);
        tvTips.setVisibility(View.GONE);

        userId = getArguments().getInt("showid");
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The footer shows LOADING until onPostExecute sets LOADING_COMPLETE or
                // LOADING_END, including on the failure paths.
                adapter.setLoadState(adapter.LOADING);
                new getFollow().execute();
            }
        };

        initSwipeRefresh(R.id.swipe_follow);
        swipeRefreshLayout.setOnRefreshListener(()-> {
            // The removal is reported using the adapter's item count before the list is cleared;
            // number is then reset so the new request asks for page 0.
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            listConcern.clear();
            number = 0;
            new getFollow().execute();
        });

        // execute() only starts the task. onPostExecute runs on the main thread after initView
        // returns, by which time listConcern and adapter below have been assigned.
        new getFollow().execute();
        tvTips.setVisibility(View.GONE);
        listConcern = new ArrayList<>();
        adapter = new FollowConcernAdapter(getActivity(), mContext, listConcern, R.layout.rvitem_follow, onLoadListenerHelper);
        adapter.setOnItemClickListener((view, viewType, pos) -> {
            Intent intent = new Intent(mContext, UserActivity.class);
            intent.putExtra("essayuserid", listConcern.get(pos).getId());
            intent.putExtra("position", pos);
            // Request code 4 is the one onActivityResult checks for when the profile screen
            // returns.
            startActivityForResult(intent, 4);
        });
        adapter.setHasStableIds(true);
        mRv.setLayoutManager(new FullyLinearLayoutManager(mContext, true));
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mRv.addOnScrollListener(onLoadListenerHelper);
    }

    //更新关注的操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 for request 4 is handled, and pos selects the row, defaulting to 0.
        // An empty state is ignored, and a state equal to the row's getEach_other() value is
        // skipped, so the adapter changes only on a real difference.
        if(requestCode == 4 && resultCode == 5) {
            int pos = data.getIntExtra("position", 0);
            String isFollowed = data.getStringExtra("isfollow");
            if(!isFollowed.isEmpty()) {
                if (isFollowed.equals(listConcern.get(pos).getEach_other())) return;
                adapter.update(pos, isFollowed);
            }
        }
    }


    private class getFollow extends AsyncTask<String, String, String> {

        private Response response;
        private OkHttpClient client;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder().
                        add("id", ""+ userId).
                        add("myid", "" + myId).
                        add("number",""+ number).
                        build();
                Request request = new Request.Builder().url("https://www.forum-api.example/api/app/follow_concern").post(requestBody).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Both failure paths stop the spinner and set the footer back to LOADING_COMPLETE
                // without changing number, so a later scroll asks for the same page again.
                if(response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                String result = response.body().string();
                if(result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统错误，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                FansMenu menu = new Gson().fromJson(result, FansMenu.class);
                List<FansMenu.ConcernBean>  temp= menu.getConcern();
                // An id of 0 in the first entry means no more entries. During a refresh the method
                // returns here with the list still empty; otherwise the footer switches to
                // LOADING_END.
                if(temp.get(0).getId() == 0) {
                    if(swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    adapter.setLoadState(adapter.LOADING_END);
                }else {
                    // For example, with 20 rows shown and a page of 10, listConcern grows to 30
                    // and the insert covers 10 rows starting at index 20.
                    listConcern.addAll(temp);
                    // The insert starts where the list ended before this page. number grows only
                    // after a non-empty page.
                    adapter.notifyItemRangeInserted(listConcern.size()-temp.size(), temp.size());
                    adapter.setLoadState(adapter.LOADING_COMPLETE);

                    //number自增
                    number++;
                }
                // After a page that held entries, this is where a pull-to-refresh spinner is
                // stopped.
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followcontent;
    }
}
