package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Users a user follows. A first user with id 0 means there are no more.
 */
public class FollowMenu {

    private List<CollectBean> collect;

    public List<CollectBean> getCollect() {
        return collect;
    }

    public static class CollectBean {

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
