/*
 * Shows the saved search history as a flow of labels, newest first, read from the history table in
 * myhistory.db, and lets the clear link empty both the table and the labels.
 */
package com.ds.dingsheng.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.HistorySearchHelper;
import com.ds.dingsheng.views.FlowLayout;

public class SearchmainFragment extends BaseFragment {

    private FlowLayout mFlowHistory;
    private HistorySearchHelper myDBHelper;
    private SQLiteDatabase db;
    private TextView mTvHistoryClear;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_searchmain;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mFlowHistory=fd(R.id.flow_history);
        myDBHelper = new HistorySearchHelper(getContext(), "myhistory.db", null, 1);
        // The writable handle is kept in db because the clear listener deletes through it later.
        db = myDBHelper.getWritableDatabase();

        //按id倒序查询全部历史记录
        Cursor cursor = db.rawQuery("select * from history order by id desc", null);
        // moveToFirst returns false for an empty table, so no labels are added in that case.
        if (cursor.moveToFirst()){
            do {
                mFlowHistory.addTextView(cursor.getString(cursor.getColumnIndex("title")));
            }while (cursor.moveToNext());
        }
        cursor.close();

        mTvHistoryClear=fd(R.id.tv_historyclear);
        mTvHistoryClear.setOnClickListener(v -> {
            // A null where clause deletes every row.
            db.delete("history",null,null);
            mFlowHistory.removeAllViews();
        });
    }
}
