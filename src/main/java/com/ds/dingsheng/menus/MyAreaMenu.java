package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Topics the user follows. A first entry with theme_id 0 means there are none. Here category_name
 * is the topic object itself, not a name.
 */
public class MyAreaMenu {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int theme_id;
        private CategoryNameBean category_name;

        public int getTheme_id() {
            return theme_id;
        }

        public CategoryNameBean getCategory_name() {
            return category_name;
        }

        public static class CategoryNameBean {

            private String name;
            private String pic;
            private int topcount;
            private String introduce;

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public int getTopcount() {
                return topcount;
            }

            public String getIntroduce() {
                return introduce;
            }
        }
    }
}
