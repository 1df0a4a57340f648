/*
 * Shows system messages in a paged list under a header with the current time to the minute.
 * Requests run when the fragment becomes visible, when the scroll helper's onLoading fires, and on
 * pull-to-refresh. Each getSystemData task posts the user id, page number and signing fields,
 * parses the JSON reply with Gson and appends rows to systemDatas. The counter number is the next
 * page to request: it starts at 0, resets to 0 on refresh and increases by one only after a page
 * with data. A first entry with id 0 marks the end; rows here have no click handling.
 */
package com.ds.dingsheng.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.SystemNewsAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsSystemMenu;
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
 * 管理系统消息内容的fragment
 */

public class NewsSystemFragment extends BaseFragment {
    private SystemNewsAdapter mAdapter;
    /**
     * Rows shown by mAdapter; each change is paired with a notify call so positions stay in step.
     */
    private List<NewsSystemMenu.DataBean>systemDatas;
    private TextView tvShowTime;
    /**
     * Page index sent as the number form field, changed only on refresh and after a successful
     * page.
     */
    private int number = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_systemcontent;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        //时间头
        String now = TimeUtils.getNowString();
        // Drops the last three characters; with the library's default yyyy-MM-dd HH:mm:ss pattern
        // that strips the colon and seconds.
        String nowTimeBuffer = now.substring(0,now.length() - 3);
        tvShowTime = fd(R.id.tv_systemtime);
        tvShowTime.setText(nowTimeBuffer);

        initHandle();
        //实例化加载更多协助类
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // The helper is built before mAdapter because the adapter takes it in its
                // constructor; this callback reads mAdapter only when it fires.
                mAdapter.setLoadState(mAdapter.LOADING);//设置成正在加载
                new NewsSystemFragment.getSystemData().execute();
            }
        };
        //实例化下拉刷新
        initSwipeRefresh(R.id.swipe_news);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The removal uses the size before clear(), which would be 0 afterwards; number resets
            // so page 0 is fetched again.
            mAdapter.notifyItemRangeRemoved(0, systemDatas.size());
            systemDatas.clear();
            number = 0;
            new NewsSystemFragment.getSystemData().execute();
        });

        mRv = fd(R.id.rv_systemcontent);
        systemDatas = new ArrayList<>();
        // Built on systemDatas, so that list must be created first.
        mAdapter = new SystemNewsAdapter(mContext, systemDatas, R.layout.rvitem_systemcontent, onLoadListenerHelper);
        initLlManager(mRv,RecyclerView.VERTICAL,false);
        mRv.setAdapter(mAdapter);
        mRv.addOnScrollListener(onLoadListenerHelper);
    }

    /**
     * 初始化handler
     */
    private void initHandle(){
        // Handler() with no looper argument binds to the calling thread's looper.
        handler = new Handler();
    }

    /**
     * fragment可见时拉取数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible a request is sent with the current number, so a
        // return visit asks for the next page instead of reloading page 0.
        if(getUserVisibleHint()){
            new getSystemData().execute();
        }
    }

    /**
     * 请求拉取系统消息的任务，表单的key分别为id,number,salt,sign,time
     */
    @SuppressLint("StaticFieldLeak")
    protected class getSystemData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Assigned in the background, read in onPostExecute; stays null if the call throws
         * IOException, which triggers the network-delay branch.
         */
        private Response response;

        @Override
        protected String doInBackground(String... params) {
            try {
                client = new OkHttpClient();
                // The time field is Unix seconds: date2Millis milliseconds divided by 1000,
                // remainder dropped, so 12,345 ms gives 12.
                FormBody requestBody = new FormBody.Builder()
                        .add("id",myId + "")
                        .add("number",number + "")
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time",TimeUtils.date2Millis(TimeUtils.getNowDate())/1000 + "")
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.app.example/api/app/my_news_new")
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
                // No failure path advances number, so a later request repeats the same page.
                if (response == null) {
                    TopToast.initTopToast(mContext,"网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                    return;
                }else{
                    // Reads the body already buffered in doInBackground; string() can still throw
                    // IOException, caught below.
                    String loadSystemData = response.body().string();
                    //关键词判断
                    if (loadSystemData.contains("System Error")){
                        // Any body containing System Error is treated as a server fault.
                        TopToast.initTopToast(mContext,"系统维护，请稍后重试");
                        swipeRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);
                        return;
                    }else {//正常状态
                        Gson gson = new Gson();
                        NewsSystemMenu newsSystemMenu = gson.fromJson(loadSystemData,NewsSystemMenu.class);
                        List<NewsSystemMenu.DataBean>dataBeanList = newsSystemMenu.getData();

                        //判断是否拉取到内容
                        if (dataBeanList.get(0).getId() == 0){
                            // End is signalled by a first entry with id 0 rather than an empty
                            // array; that page is not added, and only the footer changes, since
                            // this screen has no tips view.
                            mAdapter.setLoadState(mAdapter.LOADING_END);//设置成加载到底
                        }else {//拉取到数据
                            //添加进list
                            systemDatas.addAll(dataBeanList);
                            //通知更新数据
                            mAdapter.notifyItemRangeInserted(systemDatas.size() - dataBeanList.size(), dataBeanList.size());
                            // The range notified above starts where the list ended before this
                            // page.
                            mAdapter.setLoadState(mAdapter.LOADING_COMPLETE);//设置成加载完毕
                            // Advanced only after rows were added; starting from an empty list, a
                            // page of 10 is inserted at positions 0 to 9 and the next request asks
                            // for page 1.
                            ++number;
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
