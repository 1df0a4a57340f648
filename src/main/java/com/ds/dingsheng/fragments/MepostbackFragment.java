/*
 * Shows the user's own replies as a paged list with pull-to-refresh and load-more, and opens the
 * matching post screen when an entry is tapped. initView wires the adapter, the refresh listener
 * and the scroll listener around one shared list, listReply, and one page counter, number. Every
 * fetch runs getMyPostback, which posts the current page number and appends the returned page to
 * the list. On return from a post screen, onActivityResult adds any new comments to the row's
 * total.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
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

public class MepostbackFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter at construction, so every change here is followed by a
     * notify call on the adapter.
     */
    private List<MyPostBackMenu.ReplyBean> listReply;
    /**
     * Page index sent as "number": starts at 0, goes up by one after each page that holds data,
     * and goes back to 0 on refresh.
     */
    private int number = 0;
    private TextView tvHint;
    private MePostbackAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        listReply = new ArrayList<>();
        // Runs before the refresh listener is attached, because the next statement uses
        // swipeRefreshLayout.
        initSwipeRefresh(R.id.swipe_medata);
        // 设置下拉刷新触发事件
        swipeRefreshLayout.setOnRefreshListener(() -> {
            //清掉原本的缓存
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            //清掉本地存下数据再重新加载
            listReply.clear();
            // Resetting the page means the refresh request fetches the first page again rather
            // than the page after the last one loaded.
            number = 0;
            //再去请求下一波数据
            new getMyPostback().execute();
        });
        initHandle();
        // RecyclerView滑动到底部时加载更多的回调
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                //界面显示加载状态（1：加载中）
                adapter.setLoadState(adapter.LOADING);
                new getMyPostback().execute();
            }
        };
        //列表控件
        mRv = fd(R.id.rv_mineposting);
        //自定义适配器
        adapter = new MePostbackAdapter(mContext, listReply, R.layout.rvitem_postback, onLoadListenerHelper);
        //adapter可观察已知数据集中项目的稳定ID。
        adapter.setHasStableIds(true);
        // Routes by the tapped reply's type fields: video_type 0 opens the essay screen, and so
        // does a positive video_type with a positive img_type. Any other combination opens the
        // video screen with the video URL, for example video_type 2 with img_type 0.
        adapter.setOnItemClickListener((parent, view, position) -> {
            Intent intent = null;
            if (listReply.get(position).getVideo_type() == 0) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                if (listReply.get(position).getVideo_type() > 0 && listReply.get(position).getImg_type() > 0)
                {
                    intent = new Intent(mContext, EssaycontentActivity.class);
                } else {
                    intent = new Intent(mContext, VideocontentActivity.class);
                    intent.putExtra("videourl", listReply.get(position).getVideo_url());
                }
            }
            intent.putExtra("isgone", "gone");
            // The reply's pid is sent as the essay id, so the screen opens the post that was
            // replied to.
            intent.putExtra("essayid", listReply.get(position).getPid());
            // The position comes back in the result data, which is how onActivityResult finds the
            // row to update.
            intent.putExtra("position", position);
            // Request code 5 is the value that onActivityResult checks.
            startActivityForResult(intent, 5);
        });
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        mRv.setLayoutManager(new FullyLinearLayoutManager(mContext, true));
        // Disables change animations so that updateNum's item refresh redraws in place without a
        // cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRv.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRv.setAdapter(adapter);

        // A reply count of zero shows the empty hint and makes no request at all. tvHint is only
        // looked up in this branch.
        if (MyFragment.replyNum == 0) {
            tvHint = fd(R.id.tv_postinghint);
            tvHint.setText("还未回复过帖子");
            tvHint.setVisibility(View.VISIBLE);
        } else {
            new getMyPostback().execute();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通过这个方法区别上面的跳转 requestCode是在startActivityForResult()里面传递过来的code
        if (requestCode == 5 && resultCode == 1) {
            int position = data.getIntExtra("position", 0);
            int comment = data.getIntExtra("comment", 0);
            // Only a positive comment delta changes the row; for example, a total of 4 with 2 new
            // comments becomes 6.
            if (comment > 0) {
                adapter.updateNum(position, listReply.get(position).getTotal() + comment);
            }
        }
    }

    private void initHandle() {
        // A no-argument Handler binds to the calling thread's looper; initView runs on the main
        // thread, so this is the main looper.
        handler = new Handler();
    }

    /**
     * 我的回复数据
     */
    private class getMyPostback extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * The response is kept as a field because doInBackground returns null, so onPostExecute
         * reads the result from here. It stays null if the call threw.
         */
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A new client is created for each request.
                client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("new_id", myId + "")
                        .add("number", number + "")//页码
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/person_center_reply")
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
                // A null response means the background call failed. The toast shows, the spinner
                // stops, and the footer leaves the loading state.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                } else {
                    String results = response.body().string();
                    // Any body that contains "System Error" is treated as a server failure and is
                    // not parsed.
                    if (results.contains("System Error")) {
                        TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                    } else {
                        Gson gson = new Gson();
                        MyPostBackMenu postBackMenu = gson.fromJson(results, MyPostBackMenu.class);
                        List<MyPostBackMenu.ReplyBean> list = postBackMenu.getReply();
                        // A first entry whose rpid is 0 marks that there is no more data. In that
                        // case number is not increased, so later loads ask for the same page
                        // again.
                        if (list.get(0).getRpid() == 0) {
                            //双层过滤，防止刷新时去执行加载的代码
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                                // During a refresh the early return only stops the spinner and
                                // leaves the footer state unchanged.
                                return;
                            }
                            //3：加载到底
                            adapter.setLoadState(adapter.LOADING_END);
                        } else {
                            // The range starts where the old data ended; for example, with 10
                            // items already loaded and a page of 10, items 10 to 19 are inserted.
                            listReply.addAll(list);
                            //adapter通知数据集的最后一个位置插入。
                            adapter.notifyItemRangeInserted(listReply.size() - list.size(), list.size());
                            //2：加载完成
                            adapter.setLoadState(adapter.LOADING_COMPLETE);
                            number++;
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            } catch (IOException e) {
                // If reading the body fails, the exception is only printed, so the spinner and
                // footer keep their current state.
                e.printStackTrace();
            }
        }
    }

}
