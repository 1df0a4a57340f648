/*
 * Shows the user's own posts as a paged list with pull-to-refresh, load-more and a tap handler
 * that opens the post. The list me and the page counter number are shared by the refresh listener,
 * the scroll listener and getMyPosting. getMyPosting sends the page together with salt, sign and a
 * time value, then appends the result. When a post screen closes, onActivityResult reads the
 * "good" and "comment" extras to update that row's counts. BaseActivity.isGood is set to 3 in
 * initView and again in onPause.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.MePostingAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyPostingMenu;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MepostingFragment extends BaseFragment {
    /**
     * Backing list shared with the adapter. Each append is followed by notifyItemRangeInserted.
     */
    private List<MyPostingMenu.PostingBean> me;
    /**
     * Page index sent as "number". It goes up only after a page with data and is reset to 0 on
     * refresh.
     */
    private int number = 0;
    private MePostingAdapter adapter;
    private TextView tvTips;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        tvTips = fd(R.id.tv_postinghint);
        // The tip starts visible and is hidden only once a page with data arrives. If the first
        // page is the end marker, the tip stays visible.
        tvTips.setVisibility(View.VISIBLE);//初始化时提示文字
        // Sets the shared flag to 3; onPause sets the same value again.
        BaseActivity.isGood = 3;
        initSwipeRefresh(R.id.swipe_medata);
        // 设置下拉刷新触发事件
        swipeRefreshLayout.setOnRefreshListener(() -> {
            //清掉原本的缓存
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            //清掉本地存下数据再重新加载
            me.clear();
            // A refresh goes back to the first page; the old rows are removed from the adapter and
            // the list before the request.
            number = 0;
            //再去请求下一波数据
            new getMyPosting().execute();
        });
        // RecyclerView滑动到底部时加载更多的回调
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                //界面显示加载状态（1：加载中）
                adapter.setLoadState(adapter.LOADING);
                new getMyPosting().execute();
            }
        };

        // The list must exist before the adapter is built below, because the adapter receives this
        // instance.
        me = new ArrayList<>();
        //列表控件
        mRv = fd(R.id.rv_mineposting);
        //自定义适配器
        adapter = new MePostingAdapter(getActivity(), mContext, me, R.layout.rvitem_posting, R.id.rv_mineposting, onLoadListenerHelper);
        //adapter可观察已知数据集中项目的稳定ID。
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener((parent, view, position) -> {
            Intent intent = null;
            // An empty video URL opens the essay screen. Any other value opens the video screen
            // and passes the URL along.
            if (me.get(position).getVideo_url().isEmpty()) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", me.get(position).getVideo_url());
            }
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", me.get(position).getId());
            intent.putExtra("position", position);
            // Request code 2 is the value that onActivityResult checks; the position extra
            // identifies the row.
            startActivityForResult(intent, 2);
        });

        // A tap on an item's like control updates that row through the adapter.
        adapter.setOnItemGoodListener(position -> {
            adapter.updateGoodNum(position);
        });
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);
        // Keeps up to 10 off-screen item views before they are recycled.
        mRv.setItemViewCacheSize(10);
        mRv.addOnScrollListener(onLoadListenerHelper);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRv.getItemAnimator();
        // Disables change animations so count updates redraw without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        new getMyPosting().execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通过这个方法区别上面的跳转 requestCode是在startActivityForResult()里面传递过来的code
        if (requestCode == 2 && resultCode == 1) {
            int position = data.getIntExtra("position", 0);
            MyPostingMenu.PostingBean postingBean = me.get(position);
            // If the "good" extra is missing it defaults to 3, which takes the comment-only
            // branch.
            int good = data.getIntExtra("good", 3);
            //评论产生了的新数据
            int comment = data.getIntExtra("comment", 0);
            // With good 3, only a non-zero comment delta is applied to the total.
            if (good == 3) {
                if (comment != 0) {
                    adapter.updateCommentNum(position, postingBean.getTotal() + comment);
                }
            } else if (good == 1)
            {
                // A zan value that is already "ok" is left alone, so the same row is never counted
                // twice.
                if (postingBean.getZan().equals("ok"))
                    return;
                // Marks the row "ok" and adds one to hightlight. For example, hightlight 7, total
                // 4 and comment 1 give updateNum(position, "ok", 8, 5).
                adapter.updateNum(position, "ok", postingBean.getHightlight() + 1, postingBean.getTotal() + comment);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.isGood = 3;
    }

    /**
     * 我的发帖数据
     */
    private class getMyPosting extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Holds the response for onPostExecute because doInBackground returns null. It stays null
         * when the call threw.
         */
        private Response response;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // Besides id, new_id and page, the form carries salt and sendSign. time is the
                // current time in seconds; integer division drops the milliseconds.
                FormBody formBody = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("new_id", myId + "")
                        .add("number", number + "")//页码
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/person_center_post")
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
                // A null response means the background request failed. The toast shows, the
                // spinner stops and the footer leaves the loading state.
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
                        MyPostingMenu postingMenu = gson.fromJson(results, MyPostingMenu.class);
                        List<MyPostingMenu.PostingBean> list = postingMenu.getPosting();
                        // A first post whose id is 0 marks the end of the data, and number is not
                        // increased.
                        if (list.get(0).getId() == 0) {
                            //双层过滤，防止刷新时去执行加载的代码
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                                // During a refresh the end marker only stops the spinner and
                                // returns, so the footer state is not changed.
                                return;
                            }
                            //3：加载到底
                            adapter.setLoadState(adapter.LOADING_END);
                        } else {
                            me.addAll(list);
                            //adapter通知数据集的最后一个位置插入。
                            adapter.notifyItemRangeInserted(me.size() - list.size(), list.size());
                            //2：加载完成
                            adapter.setLoadState(adapter.LOADING_COMPLETE);
                            // Advancing the page only here means that a failed or empty fetch
                            // leaves the next load on the same page.
                            number++;
                            tvTips.setVisibility(View.GONE);//当请求数据成功后隐藏提示文字，
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            } catch (IOException e) {
                // If reading the body fails, the exception is only printed and the UI keeps its
                // current state.
                e.printStackTrace();
            }
        }
    }

}
