/*
 * Holds one row's label and image resource id for MyShopAdapter, which reads them through
 * getTooltext and getImg when it binds a row.
 */
package com.ds.dingsheng.shop;

public class MyShopClass {
    String tooltext;
    int img;

    public MyShopClass(String tooltext, int img) {
        this.img=img;
        this.tooltext = tooltext;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getTooltext() {
        return tooltext;
    }

    public void setTooltext(String tooltext) {
        this.tooltext = tooltext;
    }
}
