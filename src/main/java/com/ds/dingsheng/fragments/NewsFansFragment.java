/*
 * Shows the user's new followers as a paged list. Each getFansData task posts the user id, a page
 * number and signing fields, parses the JSON reply with Gson and appends the page to fansDatas,
 * which the adapter is built on. The shared counter number is the next page to request: it rises
 * by one only after a page with rows arrives, and it returns to 0 on pull-to-refresh, which first
 * empties the list. Requests start when the fragment becomes visible, when the scroll helper's
 * onLoading fires, or on refresh. A first entry whose fun_id is 0 marks that there are no more
 * followers.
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
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.adapters.FansNewsAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsFansMenu;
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
 * 新消息中的粉丝内容fragment
 */

public class NewsFansFragment extends BaseFragment{
    /**
     * Rows shown by the adapter; every add or clear here is paired with a matching notify call so
     * the RecyclerView positions stay in step.
     */
    private List<NewsFansMenu.FansBean> fansDatas;
    private TextView mTvShowTime,mTvTips;
    /**
     * Page index sent as the number form field; it starts at 0 and changes only on refresh and
     * after a successful page.
     */
    private int number = 0;
    private FansNewsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followcontent;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        //时间头
        mTvShowTime = fd(R.id.tv_time);
        // Drops the last three characters of the current time string; with the library's default
        // yyyy-MM-dd HH:mm:ss pattern this removes the colon and seconds, leaving hours and
        // minutes for the header.
        String now = TimeUtils.getNowString();
        String nowTimeBuffer = now.substring(0,now.length() - 3);
        mTvShowTime.setText(nowTimeBuffer);
        mTvShowTime.setVisibility(View.VISIBLE);
        mTvTips = fd(R.id.tv_tips);

        initHandle();
        //实例化加载更多协助类
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The helper is passed into the adapter's constructor below, so it must exist
                // first; this callback reads the adapter field only when it fires, by which time
                // the adapter is set.
                adapter.setLoadState(adapter.LOADING);//设置成正在加载
                new getFansData().execute();
            }
        };
        //实例化下拉刷新
        initSwipeRefresh(R.id.swipe_follow);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The removal is announced with the old size before clearing, because after clear()
            // the size is 0 and nothing would be removed from view; number then resets so the
            // request fetches page 0 again.
            adapter.notifyItemRangeRemoved(0, fansDatas.size());
            fansDatas.clear();
            number = 0;
            new getFansData().execute();
        });
        //RecyclerView的设置
        mRv = fd(R.id.rv_followcontent);
        fansDatas = new ArrayList<>();
        // Built after fansDatas exists, since the adapter takes that list as its data.
        adapter = new FansNewsAdapter(getActivity(), mContext, fansDatas, R.layout.rvitem_newfollow, onLoadListenerHelper);
        adapter.setOnItemClickListener((view1, viewHolder, position1) -> {//跳转到人物界面
            Intent intent = new Intent(mContext, UserActivity.class);
            // Opens the profile of the follower at the tapped position, passing that row's fun_id
            // under the essayuserid extra.
            intent.putExtra("essayuserid",fansDatas.get(position1).getFun_id());
            mContext.startActivity(intent);
        });
        initLlManager(mRv,RecyclerView.VERTICAL,false);
        mRv.setAdapter(adapter);
        mRv.addOnScrollListener(onLoadListenerHelper);
    }

    /**
     * 初始化handler
     */
    private void initHandle(){
        // Handler() with no looper argument binds to the looper of the calling thread.
        handler = new Handler();
    }

    /**
     * fragment可见时拉取数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible a request goes out with the current number, so
        // coming back to the tab asks for the next page rather than reloading page 0.
        if(getUserVisibleHint()){
            new getFansData().execute();
        }
    }

    /**
     * 请求拉取粉丝列表的任务，表单的key分别为id,number,salt,sign,time
     */
    @SuppressLint("StaticFieldLeak")
    protected class getFansData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the call
         * throws IOException, and that null is the signal for the network-delay branch.
         */
        private Response response;

        @Override
        protected String doInBackground(String... params) {
            try {
                client = new OkHttpClient();
                // The time field is the current Unix time in seconds: date2Millis gives
                // milliseconds and integer division by 1000 drops the remainder, so 12,345 ms
                // becomes 12.
                FormBody requestBody = new FormBody.Builder()
                        .add("id",myId + "")
                        .add("number",number + "")
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time",TimeUtils.date2Millis(TimeUtils.getNowDate())/1000 + "")
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.app.example/api/app/my_news_fans")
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
                // None of the failure paths advance number, so the next attempt asks for the same
                // page again.
                if (response == null) {
                    TopToast.initTopToast(mContext,"网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    // The footer is set back from LOADING so it no longer shows loading after the
                    // failed request.
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }else{
                    // Reads the body buffered in doInBackground; string() can still throw
                    // IOException, which the catch below handles.
                    String loadFansData = response.body().string();
                    //关键词判断
                    if (loadFansData.contains("System Error")){
                        // Any reply containing the text System Error is treated as a server fault,
                        // whatever the rest of its content.
                        TopToast.initTopToast(mContext,"系统维护，请稍后重试");
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                        return;
                    }else {//正常状态
                        //解析返回结果转成集合fansBeanList
                        Gson gson = new Gson();
                        NewsFansMenu newsFansMenu = gson.fromJson(loadFansData,NewsFansMenu.class);
                        List<NewsFansMenu.FansBean> fansBeanList = newsFansMenu.getFans();

                        //判断是否拉取到内容
                        if (fansBeanList.get(0).getFun_id() == 0){
                            // The server marks an empty page with a first entry whose fun_id is 0,
                            // not an empty array; such a page is never added, and the footer
                            // switches to end.
                            adapter.setLoadState(adapter.LOADING_END);//设置成加载到底
                            mTvTips.setVisibility(View.VISIBLE);
                            mTvTips.setText("暂时没有新消息");
                        }else {//拉取到数据
                            //添加进list
                            fansDatas.addAll(fansBeanList);
                            //通知更新数据
                            adapter.notifyItemRangeInserted(fansDatas.size() - fansBeanList.size(), fansBeanList.size());
                            // The range notified above starts where the list ended before this
                            // page.
                            adapter.setLoadState(adapter.LOADING_COMPLETE);//设置成加载完毕
                            // Advanced only after rows were added; with 20 rows and a page of 10,
                            // the insert above covered positions 20 to 29, and the next request
                            // asks for the following page.
                            ++number;
                            mTvTips.setVisibility(View.GONE);
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            //结束下拉刷新
            if (swipeRefreshLayout.isRefreshing()){
                // Reached after the success paths and after a caught IOException; the early
                // returns above stop the spinner themselves.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
