package com.ds.dingsheng.menus;

/**
 * One form field of a request: name and value.
 */
public class RequestMenu {

    private String name;
    private String value;

    public RequestMenu(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
