/*
 * Search screen that swaps fragments in one container as the query text changes and records
 * submitted queries in a local SQLite history table. An empty query shows the main search
 * fragment; each change to a non-empty query drops the old result fragment and adds a new one. The
 * latest text sits in the public static content and mEtSearch, where other classes can read it.
 * Pressing search stores the trimmed query unless the same title is already in the table.
 */
package com.ds.dingsheng.activitys;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.SearchmainFragment;
import com.ds.dingsheng.fragments.SearchresultFragment;
import com.ds.dingsheng.helpers.HistorySearchHelper;
import com.ds.dingsheng.views.TopToast;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    /**
     * Static, so the current search box is reachable without a reference to this activity.
     */
    public static EditText mEtSearch;
    private TextView mTvSearch;
    private FragmentManager mFm;
    private SearchmainFragment mFgSearchMain;
    private SearchresultFragment mFgSearchResult;
    /**
     * Opens "myhistory.db" at schema version 1; the writable database obtained from it stays open
     * in db for the life of the page.
     */
    private HistorySearchHelper myDBHelper;
    private SQLiteDatabase db;
    public static String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        mIvBack = fd(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mFm = getSupportFragmentManager();
        FragmentTransaction transaction = mFm.beginTransaction();
        hideAllFragment(transaction);
        // The field is always null on a new instance, so the main fragment is added here rather
        // than shown.
        if (mFgSearchMain == null) {
            mFgSearchMain = new SearchmainFragment();
            transaction.add(R.id.fg_searchcontent, mFgSearchMain);
        } else {
            transaction.show(mFgSearchMain);
        }
        transaction.commit();
        mEtSearch = fd(R.id.et_search);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon goes on the left and the delete icon on the right; for empty
                // text the right icon is removed again below.
                Drawable[] drawables = {getDrawable(R.mipmap.grey_delete), getDrawable(R.mipmap.search)};
                drawables[0].setBounds(0, 0, drawables[0].getMinimumWidth(), drawables[0].getMinimumHeight());
                drawables[1].setBounds(0, 0, drawables[1].getMinimumWidth(), drawables[1].getMinimumHeight());
                mEtSearch.setCompoundDrawables(drawables[1], null, drawables[0], null);
                content = s.toString();
                FragmentTransaction transaction = mFm.beginTransaction();
                hideAllFragment(transaction);
                // A new result fragment is made on every change, and hideAllFragment has already
                // removed the previous one.
                mFgSearchResult = new SearchresultFragment();
                // For empty text the result fragment is only created, never added, so the next
                // change has nothing showing to remove.
                if (content.isEmpty()) {
                    mEtSearch.setCompoundDrawables(drawables[1], null, null, null);
                    transaction.show(mFgSearchMain);
                } else {
                    transaction.add(R.id.fg_searchcontent, mFgSearchResult);
                }
                transaction.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = mEtSearch.getText().toString();
            }
        });
        mTvSearch = fd(R.id.tv_search);
        mTvSearch.setOnClickListener(this);
        myDBHelper = new HistorySearchHelper(this, "myhistory.db", null, 1);
        db = myDBHelper.getWritableDatabase();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // This local shadows the static content field and is trimmed, so "  tea " is
                // stored as "tea".
                String content = mEtSearch.getText().toString().trim();
                if (content.isEmpty()) {
                    TopToast.initTopToast(this, "请输入内容");
                } else {
                    // Every stored row is scanned; an exact match returns before the insert, so
                    // duplicate titles are never added.
                    Cursor cursor = db.rawQuery("select * from history", null);
                    if (cursor.moveToFirst()) {
                        do {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            if (title.equals(content))
                                return;
                        } while (cursor.moveToNext());
                    }
                    ContentValues values = new ContentValues();
                    values.put("title", content);
                    db.insert("history", null, values);
                }
        }
    }

    /**
     * Hides the main fragment but removes the result fragment, so the main one keeps its state and
     * is shown again when the query becomes empty.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (mFgSearchMain != null) {
            transaction.hide(mFgSearchMain);
        }
        if (mFgSearchResult != null) {
            transaction.remove(mFgSearchResult);   // 每次输入都新建结果页，旧的不再显示
        }
    }
}
