/*
 * Runs a search for the text held in SearchActivity.content and lists the results ten at a time.
 * initView sends the request, and the handler's case 2 parses acceptData. It shows a hint when the
 * reply carries an error, and otherwise copies the first page into mData. Later pages are copied
 * from the parsed list when the scroll helper's onLoading fires. Tapping a result opens the video
 * or essay page and saves the search text to the history table that the search-history page reads.
 */
package com.ds.dingsheng.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.SearchActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.adapters.SearchResultAdapter;
import com.ds.dingsheng.helpers.HistorySearchHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchresultFragment extends BaseFragment {

    /**
     * count is how many entries of list have been copied into mData, sum is how many pages have
     * been shown, and show is the page size.
     */
    private int count = 0, sum = 1, show = 10;
    private SearchResultAdapter mAdapter;
    private List<EssayMainMenu.DateBean> list;   // 每个结果页自己的结果，旧输入的回复不会改到它
    private HistorySearchHelper myDBHelper;
    private SQLiteDatabase db;
    private TextView tvSearchHint;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_searchresult;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvSearchHint = fd(R.id.tv_searchhint);
        initHandle();
        // An empty search text sends no request, so the list stays empty.
        if (!SearchActivity.content.isEmpty()) {
            sendRequestPost("https://www.app-host.example/api/app/sel", SearchActivity.content, "setval");
        }

        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                mAdapter.setLoadState(mAdapter.LOADING);
                // Each load waits two seconds, then copies up to show more entries from list into
                // mData.
                handler.postDelayed(() -> {
                    for (int i = 0; i < show; i++) {
                        // Worked example with 25 results: the first page leaves count at 10, and
                        // the first load copies ten more, leaving count at 20. The second load
                        // copies five; at i = 5 count equals the size, so it inserts 5 rows at
                        // position 20 (count - i) and marks loading finished.
                        if (count >= list.size()) {
                            mAdapter.notifyItemRangeInserted(count - i, i);
                            mAdapter.setLoadState(mAdapter.LOADING_END);
                            return;
                        } else {
                            mData.add(list.get(count));
                            count++;
                        }
                    }
                    // A full page starts at show times the number of pages already shown, for
                    // example position 10 when sum is 1.
                    int i = show * sum;
                    mAdapter.notifyItemRangeInserted(i, count - i);
                    sum++;
                }, 2000);

            }
        };

        mRv = fd(R.id.rv_searchresult);
        mAdapter = new SearchResultAdapter(mContext, mData, R.layout.rvitem_searchresult, onLoadListenerHelper);
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((parent, view1, position) -> {
            Intent intent;
            // Results whose type is the string "true" open the video page with their video URL,
            // and all others open the essay page; both pages receive the item id.
            if (mData.get(position).getType().equals("true")) {
                intent = new Intent(mContext, VideocontentActivity.class);
                intent.putExtra("videourl", mData.get(position).getVideo_url());
            } else {
                intent = new Intent(mContext, EssaycontentActivity.class);
            }
            intent.putExtra("isgone", "ungone");
            intent.putExtra("essayid", mData.get(position).getId());

            startActivity(intent);

            // Save the search term to history unless it is already there
            Cursor cursor = db.rawQuery("select * from history", null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex("title")).equals(SearchActivity.content)) {
                        cursor.close();
                        return;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("title", SearchActivity.content);
            db.insert("history", null, values);
        });
        mRv.addOnScrollListener(onLoadListenerHelper);
        myDBHelper = new HistorySearchHelper(mContext, "myhistory.db", null, 1);
        db = myDBHelper.getWritableDatabase();
    }

    private void initHandle() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        try {
                            String err = new JSONObject(acceptData).getString("err");
                            // A non-empty err shows the no-result hint and leaves the list
                            // unchanged; if err is missing, the JSONException is logged and
                            // parsing goes on.
                            if (!err.isEmpty()) {
                                tvSearchHint.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tvSearchHint.setVisibility(View.GONE);
                        EssayMainMenu essayMainMenu = new Gson().fromJson(acceptData, EssayMainMenu.class);
                        list = essayMainMenu.getDate();
                        // The first page copies show entries, or every entry when there are fewer,
                        // and advances count in both cases so later loads resume from the right
                        // place.
                        if (list.size() >= show) {
                            for (int i = 0; i < show; i++) {
                                mData.add(list.get(count));
                                count++;
                            }
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                mData.add(list.get(i));
                                count++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        acceptData = "";
                        break;
                }
            }
        };
    }
}
