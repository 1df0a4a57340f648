package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Topics found by name; an empty list means no match.
 */
public class TopicSearchMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private String name;
        private String introduce;

        public String getName() {
            return name;
        }

        public String getIntroduce() {
            return introduce;
        }
    }
}
