package com.ds.dingsheng.menus;

/**
 * A picture picked for a comment, by its local file path.
 */
public class NinePicMenu {

    private String url;

    public NinePicMenu(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
