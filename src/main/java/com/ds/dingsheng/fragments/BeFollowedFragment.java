/*
 * Shows the current user's followers as a paged list. initView shows an empty-state hint when
 * MyFragment reports zero followers, sets up refresh, scroll loading and row clicks, then starts
 * getFollow. getFollow posts the user id (as both "id" and "myid") and the page counter. It then
 * appends the parsed followers to listConcern, which is the list the adapter displays, and
 * advances number. onActivityResult takes back the follow state from the user screen opened with
 * request code 4 and updates that row only when the state differs from the stored one.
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

/**
 * Describe: 粉丝列表
 */
public class BeFollowedFragment extends BaseFragment {

    private FollowConcernAdapter adapter;

    /**
     * The backing list the adapter is built on; new rows are appended here and then announced with
     * notifyItemRangeInserted.
     */
    private List<FansMenu.ConcernBean> listConcern;

    private TextView tvTips;

    /**
     * Page index sent as "number"; refresh resets it to 0, and it rises only after a page that
     * contains followers.
     */
    private int number = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followcontent;
    }

    /**
     * 构造控件View
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        tvTips = fd(R.id.tv_tips);
        tvTips.setText("好像没什么人认识你，快去发帖露个脸吧");
        // The hint depends on the static follower count in MyFragment at the moment the view is
        // built; nothing in this file hides it again.
        if (MyFragment.beFollowNum == 0){
            tvTips.setVisibility(View.VISIBLE);
        }

        mRv = fd(R.id.rv_followcontent);
        listConcern = new ArrayList<>();

        initSwipeRefresh(R.id.swipe_follow);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The removal is announced using the current item count, then the list is emptied and
            // page 0 is fetched, so refreshed rows start again at index 0.
            adapter.notifyItemRangeRemoved(0,adapter.getItemCount());
            listConcern.clear();
            number = 0;
            new getFollow().execute();
        });

        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // There is no in-flight check, so each call to onLoading starts a new request with
                // the current number.
                adapter.setLoadState(adapter.LOADING);
                new getFollow().execute();
            }
        };

        adapter = new FollowConcernAdapter(getActivity(),
                mContext, listConcern, R.layout.rvitem_follow, onLoadListenerHelper);
        adapter.setOnItemClickListener((parent, view1, position) -> {
            //粉丝页面item点击事件
            Intent intent = new Intent(mContext, UserActivity.class);
            // The follower's id goes to the user screen; request code 4 is the one
            // onActivityResult matches.
            intent.putExtra("essayuserid", listConcern.get(position).getId());
            intent.putExtra("position", position);
            startActivityForResult(intent,4);
        });
        adapter.setHasStableIds(true);
        mRv.setLayoutManager(new FullyLinearLayoutManager(mContext, true));
        mRv.setAdapter(adapter);
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);

        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        new getFollow().execute();
    }

    /**
     * 处理其他页面返回后的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair carries the "position" and "isfollow" extras read
        // below.
        if (requestCode == 4 && resultCode == 5 ) {
            // Falls back to row 0 when "position" is missing.
            int position = data.getIntExtra("position", 0);
            String isfollow = data.getStringExtra("isfollow");

            // An empty follow state means there is nothing to apply.
            if (!isfollow.isEmpty()){
                // If the returned state equals the row's stored each_other value, the row already
                // shows it and is left alone.
                if (isfollow.equals(listConcern.get(position).getEach_other())){
                    return;
                }else {
                    adapter.update(position,isfollow);
                }
            }

        }
    }


    private class getFollow extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        /**
         * 子线程开始，调用该方法，给服务器发生请求并获取服务器返回数据
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                client = new OkHttpClient();

                /**
                 * 创建post请求参数
                 * 用户id
                 * 用户id，用于判断是否已关注对用粉丝，默认为自己
                 * 加载次数，用于分页
                 */
                FormBody body = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("myid", myId + "")
                        .add("number", number + "")
                        .build();

                /**
                 * 创建post请求并查找返回当前页面的粉丝列表
                 */
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/follow_concern")
                        .post(body)
                        .build();
                //获取返回参数
                response = client.newCall(request).execute();
                // Buffers the whole body on this background thread, so string() in onPostExecute
                // does not block on the network.
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always null; onPostExecute reads the response field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                //请求失败时没有返回内容
                if (response == null) {
                    // A null response means the call threw in doInBackground.
                    TopToast.initTopToast(mContext,"系统错误，请稍后重试");
                    // Setting the state back to LOADING_COMPLETE lets the next scroll try the same
                    // page again, since number was not advanced.
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }

                //判断后台服务器是否返回含有"System Error"字符串信息,有则提示系统错误
                String data = response.body().string();
                // The text is checked for "System Error" before parsing, so an error page never
                // reaches Gson.
                if (data.contains("System Error")) {
                    TopToast.initTopToast(mContext,"系统错误，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                }else {

                    Gson gson = new Gson();
                    FansMenu fansMenuBeans = gson.fromJson(data, FansMenu.class);
                    List<FansMenu.ConcernBean> concernBeans = fansMenuBeans.getConcern();
                    //首项id为0表示没有更多数据
                    if (concernBeans.get(0).getId() == 0){
                        // A first item with id 0 ends the list; number stays the same and the
                        // refresh spinner stops.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        adapter.setLoadState(adapter.LOADING_END);
                    }else {
                        // Count of followers received. For example, 10 followers added to 20
                        // existing rows make listConcern 30 long, so the inserted range starts at
                        // 20 and spans 10 rows.
                        int position = concernBeans.size();
                        for (int i=0;i<position;i++){
                            FansMenu.ConcernBean concernBean = concernBeans.get(i);
                            listConcern.add(concernBean);
                        }
                        // The new rows start where the list ended before them, and span position
                        // items.
                        adapter.notifyItemRangeInserted(listConcern.size()-position,position);
                        adapter.setLoadState(adapter.LOADING_COMPLETE);
                        // Advanced only after rows were added, so the next load asks for the
                        // following page.
                        number++;
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
