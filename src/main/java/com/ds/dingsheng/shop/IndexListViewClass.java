package com.ds.dingsheng.shop;

/**
 * Row of the shop index list: its title.
 */
public class IndexListViewClass {
    String title;

    public IndexListViewClass(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
