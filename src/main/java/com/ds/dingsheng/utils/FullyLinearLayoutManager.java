/*
 * A vertical LinearLayoutManager whose own vertical scrolling can be switched off at construction;
 * the flag is fixed for the manager's lifetime.
 */
package com.ds.dingsheng.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 竖直列表；放在 ScrollView 里时传 false，由外层滚动，列表按内容撑开
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private final boolean isScrollEnabled;

    public FullyLinearLayoutManager(Context context, boolean isScrollEnabled) {
        super(context);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // With the flag false, RecyclerView reports it cannot scroll vertically, so vertical drags
        // are left to the enclosing scroll container.
        return isScrollEnabled && super.canScrollVertically();
    }
}
