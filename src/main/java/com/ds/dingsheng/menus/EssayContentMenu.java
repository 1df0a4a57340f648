package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Post detail. The server sends date as one object; the caller wraps it in an array before
 * parsing, so date is read as a one-element list.
 */
public class EssayContentMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private int id;
        // topic name, shown as the title bar text
        private String name;
        private int post_user_id;
        private String uname;
        private String head_img;
        private String create_time;
        private int click_count;
        private String title;
        private String content;
        private String collect;
        private int reply_number;
        private int forwarding;
        private String zan;
        private int hightlight;
        // fans and fllow both say whether the viewer follows the author: "true" / "false"
        private String fans;
        private String fllow;
        private String video_img;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPost_user_id() {
            return post_user_id;
        }

        public String getUname() {
            return uname;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getClick_count() {
            return click_count;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCollect() {
            return collect;
        }

        public int getReply_number() {
            return reply_number;
        }

        public int getForwarding() {
            return forwarding;
        }

        public String getZan() {
            return zan;
        }

        public int getHightlight() {
            return hightlight;
        }

        public String getFans() {
            return fans;
        }

        public String getFllow() {
            return fllow;
        }

        public String getVideo_img() {
            return video_img;
        }
    }
}
