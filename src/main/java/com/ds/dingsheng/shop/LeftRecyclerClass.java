package com.ds.dingsheng.shop;

/**
 * Entry of the left category column: its title.
 */
public class LeftRecyclerClass {
    String title;

    public LeftRecyclerClass(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
