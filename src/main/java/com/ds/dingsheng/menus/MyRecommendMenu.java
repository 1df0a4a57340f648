package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Posts a user forwarded. A first post with id 0 means there are no more.
 */
public class MyRecommendMenu {

    private List<ForwardBean> forward;

    public List<ForwardBean> getForward() {
        return forward;
    }

    public static class ForwardBean {

        private int id;
        private String create_time;
        private String title;
        // topic name
        private String category_name;
        private int total;
        private int hightlight;
        private String zan;
        private String uname;
        private String head_img;
        private List<String> img_url;
        // "" when the post is not a video
        private String video_url;
        private String video_img;

        public int getId() {
            return id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory_name() {
            return category_name;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getHightlight() {
            return hightlight;
        }

        public void setHightlight(int hightlight) {
            this.hightlight = hightlight;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public String getUname() {
            return uname;
        }

        public String getHead_img() {
            return head_img;
        }

        public List<String> getImg_url() {
            return img_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_img() {
            return video_img;
        }
    }
}
