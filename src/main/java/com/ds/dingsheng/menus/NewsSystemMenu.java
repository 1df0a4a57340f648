/*
 * Holds one page of system messages, each with id, title, text and creation time; nothing here can
 * be changed after parsing.
 */
package com.ds.dingsheng.menus;

import java.util.List;

/**
 * System messages. A first message with id 0 means there are no more.
 */
public class NewsSystemMenu {

    /**
     * Null if the response had no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String title;
        private String content;
        private String create_time;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
