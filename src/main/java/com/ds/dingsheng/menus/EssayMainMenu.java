/*
 * Holds one page of posts, each with author, title, pictures, counters and optional video and
 * topic data. No field has a constructor, and only a few have setters, so the values arrive
 * through the parser that builds the object from the response. Field names such as head_img and
 * hightlight are therefore the keys that are matched and must keep their spelling.
 */
package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Post list (home, video, topic and search lists): one DateBean per post. A first post with id 0
 * means there are no more posts.
 */
public class EssayMainMenu {

    /**
     * Null if the response had no date key.
     */
    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    /**
     * Item shared by the home, video, topic and search lists; each of these lists reads only the
     * fields it shows.
     */
    public static class DateBean {

        private int id;
        private int uid;
        private String uname;
        private String head_img;
        private String title;
        /**
         * Picture addresses of the post, in display order; it may be empty for a text or video
         * post.
         */
        private List<String> img_url;
        private int hightlight;
        private String zan;
        private int forwarding;
        private int total;
        // null when the post is not a video
        private String video_url;
        private String video_img;
        private String create_time;
        private String topic;
        // search results only: topic name, and "true" for a video post
        private String category_name;
        private String type;

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImg_url() {
            return img_url;
        }

        public int getHightlight() {
            return hightlight;
        }

        /**
         * hightlight, zan, forwarding, total and topic are the only fields with setters, so they
         * are the only values a caller can change on an item after parsing.
         */
        public void setHightlight(int hightlight) {
            this.hightlight = hightlight;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public int getForwarding() {
            return forwarding;
        }

        public void setForwarding(int forwarding) {
            this.forwarding = forwarding;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_img() {
            return video_img;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getType() {
            return type;
        }
    }
}
