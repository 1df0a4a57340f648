package com.ds.dingsheng.shop;

/**
 * Category section of the shop area: its title.
 */
public class ShopAreaClass {
    String title;

    public ShopAreaClass(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
