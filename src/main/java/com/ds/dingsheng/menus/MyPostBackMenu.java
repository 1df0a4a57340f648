package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Comments and replies written by a user, each with the post it belongs to. A first entry with
 * rpid 0 means there are no more.
 */
public class MyPostBackMenu {

    private List<ReplyBean> reply;

    public List<ReplyBean> getReply() {
        return reply;
    }

    public static class ReplyBean {

        private int rpid;
        // the post
        private int pid;
        private String content;
        private String time;
        // comment count and title of the post
        private int total;
        private String title;
        // 0 for a comment on the post; otherwise quote_name and quote_content hold what was answered
        private int level;
        private String quote_name;
        private String quote_content;
        private int video_type;
        private int img_type;
        private String video_url;

        public int getRpid() {
            return rpid;
        }

        public int getPid() {
            return pid;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }

        public String getQuote_name() {
            return quote_name;
        }

        public String getQuote_content() {
            return quote_content;
        }

        public int getVideo_type() {
            return video_type;
        }

        public int getImg_type() {
            return img_type;
        }

        public String getVideo_url() {
            return video_url;
        }
    }
}
