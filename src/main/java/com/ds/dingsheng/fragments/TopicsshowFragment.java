/*
 * Lets the user pick a topic from four area tabs before making a photo or video post. Selecting a
 * tab calls initAreaDataRv with the tab position plus one. That method builds a new list and
 * adapter, attaches them to the RecyclerView and starts a getTopics request for that area id.
 * getTopics posts the area id and user id, then merges every category's sub-topic list into the
 * list it captured when it was created. Tapping a topic stores its name in the static
 * TopicschoiceActivity.choice and opens the photo or video post screen, chosen by the
 * "photoOrVideo" argument.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.PhotopostActivity;
import com.ds.dingsheng.activitys.TopicschoiceActivity;
import com.ds.dingsheng.activitys.VideopostActivity;
import com.ds.dingsheng.adapters.TopicsAdapter;
import com.ds.dingsheng.menus.CommunityRightMenu;
import com.ds.dingsheng.views.TopToast;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 话题广场和发表资料模块
 */
public class TopicsshowFragment extends BaseFragment  {

    //标题
    private String[] title = {"篮球", "足球", "电竞", "综合"};

    //显示标签
    private TabLayout tabArea;

    //参数
    private Bundle bundle;

    //话题广场话题适配器
    private TopicsAdapter mAdapterTopics;

    //话题专区数据的数据集合
    private List<CommunityRightMenu.DateBean.CategoryTwoNameBean> mListTopics;

    //话题板块展示数据
    private RecyclerView mRvTopicsArea;

    @Override
    protected void initView(final View v, final Bundle savedInstanceState) {
        bundle = getArguments();
        // Area 1 is loaded here. The listener is registered only after the four tabs are added, so
        // the selection of the first tab, made while tabs are added, does not start a second
        // request.
        initAreaDataRv(1);
        tabArea = fd(R.id.tab_area);
        tabArea.addTab(tabArea.newTab().setText(title[0]).setTag(0));
        tabArea.addTab(tabArea.newTab().setText(title[1]).setTag(1));
        tabArea.addTab(tabArea.newTab().setText(title[2]).setTag(2));
        tabArea.addTab(tabArea.newTab().setText(title[3]).setTag(3));
        tabArea.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //获取选中标签的区域分离出来成一个数
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 to 3 map to area ids 1 to 4; for example, the third tab sends id
                // 3.
                initAreaDataRv(tab.getPosition()+1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //选择话题板块展示
    private void initAreaDataRv(int index) {
        // Each call creates a fresh list and adapter, so switching tabs drops the previous area's
        // topics instead of adding to them.
        mRvTopicsArea = fd(R.id.rv_topicsshowarea);
        mListTopics = new ArrayList<>();
        mAdapterTopics = new TopicsAdapter(mContext, mListTopics, R.layout.rvitem_topicsshowarea);
        initLlManager(mRvTopicsArea, LinearLayoutManager.VERTICAL, false);
        mRvTopicsArea.setAdapter(mAdapterTopics);
        mAdapterTopics.setOnItemClickListener((view, viewType, pos) -> {
            // Without arguments a tap does nothing; any "photoOrVideo" value other than "photo"
            // opens the video post screen.
            if(bundle != null) {
                if(bundle.getString("photoOrVideo").equals("photo")) {
                    Intent intent = new Intent(getActivity(), PhotopostActivity.class);
                    // The chosen name is passed through a static field, not as an intent extra.
                    TopicschoiceActivity.choice = mListTopics.get(pos).getName();
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), VideopostActivity.class);
                    TopicschoiceActivity.choice = mListTopics.get(pos).getName();
                    startActivity(intent);
                }
            }
        });

        new getTopics(index, myId).execute();
    }

    //话题展示数据请求
    private class getTopics extends AsyncTask<String, String, String> {
        private int id;
        private int uid;
        private Response response;
        private OkHttpClient client;
        //发起请求时的列表，快速切换标签时旧请求的结果不混进新列表
        private List<CommunityRightMenu.DateBean.CategoryTwoNameBean> listTopics = mListTopics;
        private TopicsAdapter adapterTopics = mAdapterTopics;

        public getTopics(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody requestBody = new FormBody.Builder().
                        add("id", id + "").
                        add("uid", uid + "").
                        build();
                Request request = new Request.Builder().url("https://www.forum-api.example/api/app/category").post(requestBody).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            }catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null response means execute() threw; only a toast is shown and the list stays
                // empty.
                if(response == null) {
                    TopToast.initTopToast(mContext, "网络延迟，请稍后重试");
                    return;
                }
                String result = response.body().string();
                if(result.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                CommunityRightMenu menu = new Gson().fromJson(result, CommunityRightMenu.class);
                List<CommunityRightMenu.DateBean> listDate = menu.getDate();
                // The sub-topic lists of all returned categories are joined, in the order the
                // server sent them, into one flat list; for example, categories with 3 and 2 names
                // give 5 rows.
                for(int i = 0; i < listDate.size(); i++) {
                    List<CommunityRightMenu.DateBean.CategoryTwoNameBean> listName = listDate.get(i).getCategory_two_name();
                    listTopics.addAll(listName);
                }
                // The list was empty before this request, so a full refresh shows every row at
                // once.
                adapterTopics.notifyDataSetChanged();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topicsshow;
    }

}
