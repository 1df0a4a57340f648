/*
 * Holds one page of posts a user collected, each with its title, topic name, counters, author and
 * video data. Only total, hightlight and zan have setters, so after parsing these three are the
 * only values a caller can change on an item.
 */
package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Posts a user collected. A first post with id 0 means there are no more.
 */
public class MyCollectMenu {

    private List<CollectBean> collect;

    public List<CollectBean> getCollect() {
        return collect;
    }

    public static class CollectBean {

        private int id;
        // 0 for a post without video
        private int video_type;
        /**
         * Read together with video_type, which is 0 when there is no video.
         */
        private String video_url;
        private String create_time;
        private String title;
        // topic name
        private String category_name;
        /**
         * total, hightlight and zan carry the same meaning as in the other post lists and can be
         * updated after the user acts on an item.
         */
        private int total;
        private int hightlight;
        private String zan;
        private String uname;
        private String head_img;

        public int getId() {
            return id;
        }

        public int getVideo_type() {
            return video_type;
        }

        public String getVideo_url() {
            return video_url;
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
    }
}
