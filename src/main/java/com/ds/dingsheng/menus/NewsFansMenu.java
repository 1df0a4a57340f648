package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Notices of new followers. A first notice with fun_id 0 means there are no more.
 */
public class NewsFansMenu {

    private List<FansBean> fans;

    public List<FansBean> getFans() {
        return fans;
    }

    public static class FansBean {

        // the follower's user id
        private int fun_id;
        private String name;
        private String picture;

        public int getFun_id() {
            return fun_id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
