/*
 * Watches a RecyclerView that uses a LinearLayoutManager and calls the subclass's onLoading once
 * the user scrolls until the last item is fully visible.
 */
package com.ds.dingsheng.helpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnLoadListenerHelper extends RecyclerView.OnScrollListener {
    private int lastItem;//最底端显示的item
    private int countItem;//item的总个数
    private boolean isScrolled = false;
    private RecyclerView.LayoutManager layoutManager;
    private boolean isAllScreen = false;//recyclerview的item是否大于一屏幕，是才能加载更多
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // Set on the first drag or fling and never reset, so no load fires before the user has
            // scrolled at least once.
            isAllScreen = true;
            isScrolled = true;
        }else {
            isScrolled = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                layoutManager = recyclerView.getLayoutManager();
                countItem = layoutManager.getItemCount();
                lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }

            // Example: with 20 items and last fully visible position 19, this calls onLoading(20,
            // 19). At position 18 it does not.
            if (isAllScreen && isScrolled && countItem != lastItem&&lastItem==countItem-1) {//如果最底部的数量不等于总数且大于一屏幕，则执行
                onLoading(countItem,lastItem);
            }

    }
    protected abstract void onLoading(int countItem,int lastItem);// 通过抽象方法回调
}
