package com.ds.dingsheng.shop;

/**
 * Goods item of a shop sub-area: title, and the picture URL (null while the item has no picture).
 */
public class ShopTwoAreaClass {
    String title;
    String imgurl;

    public ShopTwoAreaClass(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
