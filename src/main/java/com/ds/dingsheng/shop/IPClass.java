package com.ds.dingsheng.shop;

/**
 * IP (theme) label of the filter sidebar, selectable: its text.
 */
public class IPClass {
    String text;

    public IPClass(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
