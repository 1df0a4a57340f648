package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Notices of new replies to the user's posts or comments. A first notice with id 0 means there are
 * no more.
 */
public class NewsReplyMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        // the post
        private int id;
        // "" when the notice is about a comment; content then holds that comment
        private String title;
        private String content;
        private int reply_number;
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

        public int getReply_number() {
            return reply_number;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
