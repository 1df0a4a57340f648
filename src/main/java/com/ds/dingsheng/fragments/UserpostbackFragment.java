/*
 * Shows, page by page, the replies of the user whose id is in UserActivity.userId, with
 * pull-to-refresh and load-on-scroll. The first getMyPostback task runs only when
 * UserActivity.replyNum is non-zero; otherwise a hint is shown. Each task posts userId, myId and
 * the page counter number, appends the rows to listReply and advances number. Tapping a reply
 * opens an essay or video screen for the row's getPid value, and a comment count that comes back
 * is added to that row's total.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.MePostbackAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyPostBackMenu;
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
 * 我的回复界面
 */

public class UserpostbackFragment extends BaseFragment {

    private TextView tvHint;
    private int userId;
    private MePostbackAdapter adapter;
    private List<MyPostBackMenu.ReplyBean> listReply;
    /**
     * Zero-based index of the next page to request, shared by the refresh, scroll and initial
     * loads.
     */
    private int number = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        userId = UserActivity.userId;//本界面的用户身份
        listReply = new ArrayList<>();
        initSwipeRefresh(R.id.swipe_medata);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The rows are announced as removed before the list is cleared and number is reset, so
            // the refresh reloads from the first page.
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            listReply.clear();
            number = 0;
            new getMyPostback().execute();
        });
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                adapter.setLoadState(adapter.LOADING);
                new getMyPostback().execute();
            }
        };
        mRv = fd(R.id.rv_mineposting);
        adapter = new MePostbackAdapter(mContext, listReply, R.layout.rvitem_postback, onLoadListenerHelper);
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener((parent, view1, position) -> {
            Intent intent = null;
            // A video_type of 0, or a positive video_type with a positive img_type, opens the
            // essay screen. For example, video_type 2 with img_type 1 opens the essay screen,
            // while video_type 2 with img_type 0 opens the video screen with its URL.
            if (listReply.get(position).getVideo_type() == 0) {//文章界面
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else if (listReply.get(position).getVideo_type() > 0 && listReply.get(position).getImg_type() > 0) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", listReply.get(position).getVideo_url());
            }
            intent.putExtra("isgone", "gone");
            intent.putExtra("essayid", listReply.get(position).getPid());
            intent.putExtra("position", position);
            // Request code 5 is the one onActivityResult checks for.
            startActivityForResult(intent, 5);
        });
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        mRv.setLayoutManager(new FullyLinearLayoutManager(mContext, true));
        mRv.setAdapter(adapter);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);//注意禁用掉动画
        // A reply count of 0 shows the empty hint and skips the first fetch.
        if (UserActivity.replyNum == 0) {
            tvHint = fd(R.id.tv_postinghint);
            tvHint.setText("该用户还未回复过帖子");
            tvHint.setVisibility(View.VISIBLE);
        } else {
            new getMyPostback().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == 1) {//评论回来
            int position = data.getIntExtra("position", 0);
            int num = data.getIntExtra("comment", 0);
            // Only a positive comment delta changes the row; for example, a total of 6 and a
            // returned comment value of 2 sets the row to 8.
            if (num > 0) {
                adapter.updateNum(position, listReply.get(position).getTotal() + num);
            }
        }
    }

    /**
     * Fetches one page in the background and merges it into listReply on the main thread; the
     * response field carries the result between the two steps.
     */
    private class getMyPostback extends AsyncTask<String, String, String> {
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
                        .url("https://www.app-server.example/api/app/person_center_reply")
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
                // A null response means the call threw an IOException, so the spinner and the
                // footer are reset and a retry hint is shown.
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
                MyPostBackMenu myPostBackMenu = new Gson().fromJson(result, MyPostBackMenu.class);
                List<MyPostBackMenu.ReplyBean> newReplys = myPostBackMenu.getReply();
                // For replies the end-of-data marker is an rpid of 0 on the first item, not an id.
                if (newReplys.get(0).getRpid() == 0) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setLoadState(adapter.LOADING_END);
                    }
                } else {
                    listReply.addAll(newReplys);
                    // preNum is the row count before this page, where the insert starts.
                    int preNum = listReply.size() - newReplys.size();
                    // With 10 rows shown and a page of 5, preNum is 15 - 5 = 10 and rows 10 to 14
                    // are inserted.
                    adapter.notifyItemRangeInserted(preNum, newReplys.size());
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    // The counter moves only after rows were added, so errors and the end marker
                    // leave the next request on the same page.
                    number++;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
