/*
 * Searches topic categories for the text in TopicschoiceActivity.content and lists the matches.
 * Picking a match stores its name in TopicschoiceActivity.choice and opens the photo or video post
 * page, as chosen by the fragment's photoOrVideo argument. initView sends the request, and the
 * handler's case 2 parses acceptData and appends the results to the list.
 */
package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.PhotopostActivity;
import com.ds.dingsheng.activitys.TopicschoiceActivity;
import com.ds.dingsheng.activitys.VideopostActivity;
import com.ds.dingsheng.adapters.TopicsSearchAdapter;
import com.ds.dingsheng.menus.TopicSearchMenu;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TopicsearchFragment extends BaseFragment {

    private List<TopicSearchMenu.DateBean> mListTopics;
    private TopicsSearchAdapter mAdapterTopics;
    private Bundle bundle;
    private TextView tvUnSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topicsearch;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        initHandle();
        // An empty search text sends no request, so the list stays empty and the no-match text
        // keeps its layout visibility.
        if (!TopicschoiceActivity.content.isEmpty()){
            sendRequestPost("https://www.app-host.example/api/app/two_category", TopicschoiceActivity.content, "content");
        }
        tvUnSearch=fd(R.id.tv_unsearch);

        bundle = getArguments();
        mRv=fd(R.id.rv_topicssearch);
        mListTopics=new ArrayList<>();
        mAdapterTopics=new TopicsSearchAdapter(mContext,mListTopics,R.layout.rvitem_topicsshowarea);
        initLlManager(mRv,LinearLayoutManager.VERTICAL,false);
        mRv.setAdapter(mAdapterTopics);
        mAdapterTopics.setOnItemClickListener((parent, view1, position) -> {
            // Without fragment arguments a tap does nothing; with them, "photo" opens the photo
            // post page and any other value opens the video post page.
            if (bundle!=null){
                if (bundle.getString("photoOrVideo").equals("photo")){
                    Intent intent=new Intent(getActivity(), PhotopostActivity.class);
                    // The chosen topic name goes through this static field rather than through the
                    // intent.
                    TopicschoiceActivity.choice=mListTopics.get(position).getName();
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getActivity(), VideopostActivity.class);
                    TopicschoiceActivity.choice=mListTopics.get(position).getName();
                    startActivity(intent);
                }
            }

        });
    }

    private void initHandle() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 2:
                        TopicSearchMenu topicSearchMenu=new Gson().fromJson(acceptData, TopicSearchMenu.class);
                        List<TopicSearchMenu.DateBean> date = topicSearchMenu.getDate();
                        int size=date.size();
                        // An empty result shows the no-match text; matches hide it and are
                        // appended to whatever the list already holds.
                        if (size>0){
                            tvUnSearch.setVisibility(View.GONE);

                            for (int i = 0; i < size; i++) {
                                mListTopics.add(date.get(i));
                            }
                            mAdapterTopics.notifyDataSetChanged();
                        }else {
                            tvUnSearch.setVisibility(View.VISIBLE);
                        }
                        // acceptData is cleared after each reply has been parsed.
                        acceptData="";
                        break;
                }
            }
        };
    }
}
