/*
 * Data holders for one board's topic list: the root's date is a list of named groups, and each
 * group's category_two_name lists its topics. Only follow has a setter, so it is the one topic
 * field that can change after construction, while the rest are fixed when the topic is built.
 */
package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Topic tree of one board: groups (DateBean, a name) each holding its topics.
 */
public class CommunityRightMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private String name;
        private List<CategoryTwoNameBean> category_two_name;

        public String getName() {
            return name;
        }

        public List<CategoryTwoNameBean> getCategory_two_name() {
            return category_two_name;
        }

        /**
         * Topics can be built directly through the constructor; every field is set there.
         */
        public static class CategoryTwoNameBean {

            private int id;
            private String name;
            private String pic;
            private String introduce;
            // number of posts in the topic
            private int topcount;
            // "true" when the viewer follows the topic
            private String follow;

            public CategoryTwoNameBean(int id, String name, String pic, String introduce, int topcount, String follow) {
                this.id = id;
                this.name = name;
                this.pic = pic;
                this.introduce = introduce;
                this.topcount = topcount;
                this.follow = follow;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getIntroduce() {
                return introduce;
            }

            public int getTopcount() {
                return topcount;
            }

            /**
             * follow is text, not a boolean, so compare it with the string "true".
             */
            public String getFollow() {
                return follow;
            }

            public void setFollow(String follow) {
                this.follow = follow;
            }
        }
    }
}
