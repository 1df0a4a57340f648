package com.ds.dingsheng.shop;

/**
 * Item inside a shop area section: its title.
 */
public class ShopAreaItemClass {
    String title;

    public ShopAreaItemClass(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
