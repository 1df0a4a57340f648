/*
 * Shows the user's collected items as a paged list that is pulled page by page from the server.
 * getMyCollect posts myId and the page counter number. Each non-empty page is appended to
 * listCollect and advances number, pull-to-refresh empties the list and resets number to 0, and
 * scrolling via OnLoadListenerHelper fetches the next page. A page whose first item has id 0 marks
 * the end. Tapping an item opens its essay or video detail with request code 4, and
 * onActivityResult applies the reported un-collect, like or comment changes to that row.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.MeCollectAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyCollectMenu;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MecollectFragment extends BaseFragment {
    /**
     * The adapter is given this same list instance, so every change to it must be followed by the
     * matching notify call.
     */
    private List<MyCollectMenu.CollectBean> listCollect;
    /**
     * Zero-based page index sent to the server; it goes up by one only after a non-empty page.
     */
    private int number = 0;
    private MeCollectAdapter adapter;
    private TextView tvHint;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meposting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listCollect = new ArrayList<>();
        initSwipeRefresh(R.id.swipe_medata);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            //下拉刷新收藏列表
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
            listCollect.clear();
            number = 0;
            new getMyCollect().execute();
        });


        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                //加载中
                adapter.setLoadState(adapter.LOADING);
                new getMyCollect().execute();
            }
        };
        //设置收藏列表
        mRv = fd(R.id.rv_mineposting);
        adapter = new MeCollectAdapter(getActivity(),mContext, listCollect, R.layout.rvitem_recommend, onLoadListenerHelper);
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener(((viewGroup, view1, position) -> {
            MyCollectMenu.CollectBean editionBean = listCollect.get(position);
            Intent intent;
            // A video_type of 0 opens the essay screen; any other value opens the video screen and
            // also passes the video URL.
            if (editionBean.getVideo_type() == 0) {
                intent = new Intent(mContext, EssaycontentActivity.class);
            } else {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", editionBean.getVideo_url());
            }
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", editionBean.getId());
            intent.putExtra("position", position);
            // The position is passed so the detail screen can return it, and request code 4 is
            // what onActivityResult checks for.
            startActivityForResult(intent, 4);
        }));
        adapter.setOnItemGoodListener(position1 -> {
            adapter.updateGoodNum(position1);
        });
        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(adapter);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // When MyFragment reports zero collections, no request is sent and the empty hint is shown
        // instead.
        if (MyFragment.collectNum == 0) {
            tvHint = fd(R.id.tv_postinghint);
            tvHint.setText("暂无收藏内容");
            tvHint.setVisibility(View.VISIBLE);
        } else {
            new getMyCollect().execute();
        }

    }

    /**
     * 活动关闭时返回的值.详情里的变化
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 1) {
            // Falls back to row 0 if the detail screen returned no position.
            int clickposition = data.getIntExtra("position", 0);
            MyCollectMenu.CollectBean editionBean = listCollect.get(clickposition);

            // A good value of 3 (also the default when absent) means the like state did not
            // change; 1 means the item was liked.
            int good = data.getIntExtra("good", 3);
            int comment = data.getIntExtra("comment", 0);
            // A non-null "collect" extra means the item was un-collected, so the row is removed
            // and no counts are updated. A count of 1 left after the delete is taken to mean the
            // list is empty.
            if (data.getStringExtra("collect") != null) {
                adapter.deleteNum(clickposition);
                if (adapter.getItemCount() == 1) {
                    tvHint = fd(R.id.tv_postinghint);
                    tvHint.setText("暂无收藏内容");
                    tvHint.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (good == 3) {
                if (comment != 0) {
                    // Adds the new comments to the stored total: for example, a total of 10 and
                    // comment 2 shows 12.
                    adapter.updateCommentNum(clickposition, editionBean.getTotal()+comment);
                }
            } else if (good == 1) {
                // A row already marked "ok" is skipped so one like is not counted twice. Otherwise
                // highlight goes up by 1 and the total by comment.
                if (editionBean.getZan().equals("ok")) {
                    return;
                }
                adapter.updateNum(clickposition, "ok", editionBean.getHightlight() + 1, editionBean.getTotal()+comment);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.isGood = 3;
    }

    //获取我的收藏
    private class getMyCollect extends AsyncTask<String, String, String> {
        private Response response;
        private OkHttpClient client;

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id",myId + "")
                        .add("new_id", myId + "")
                        .add("number", number + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.app-server.example/api/app/person_center_collect")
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
                // On a failed request this stops both the refresh spinner and the footer loading
                // state, so neither stays stuck.
                if (response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }
                //请求到返回的json
                String json = response.body().string();
                // Checked before Gson parsing, because a maintenance reply is not collection JSON.
                if (json.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setLoadState(adapter.LOADING_COMPLETE);
                    return;
                }

                List<MyCollectMenu.CollectBean> listEdition = new Gson().fromJson(json, MyCollectMenu.class).getCollect();


                // If the first item has id 0 there is no more data. During a refresh this only
                // stops the spinner and leaves the footer state as it was.
                if (listEdition.get(0).getId() == 0) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    //没有更多数据
                    adapter.setLoadState(adapter.LOADING_END);

                } else {
                    int currentSize = listEdition.size();
                    listCollect.addAll(listEdition);
                    // New rows are inserted after the old ones: with 10 rows and a page of 5,
                    // positions 10 to 14 are inserted and marked changed.
                    adapter.notifyItemRangeInserted(listCollect.size() - currentSize, currentSize);
                    adapter.notifyItemRangeChanged(listCollect.size() - currentSize, currentSize);
                    //加载完成
                    adapter.setLoadState(adapter.LOADING_COMPLETE);

                    number++;
                }
                // Ends the spinner after a successful refresh or page load.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
