package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Users who follow a user. A first user with id 0 means there are no more.
 */
public class FansMenu {

    private List<ConcernBean> concern;

    public List<ConcernBean> getConcern() {
        return concern;
    }

    public static class ConcernBean {

        private int id;
        private String name;
        private String picture;
        // "false" when the viewer does not follow this user
        private String each_other;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getEach_other() {
            return each_other;
        }

        public void setEach_other(String each_other) {
            this.each_other = each_other;
        }
    }
}
