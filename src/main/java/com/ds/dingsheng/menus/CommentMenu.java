package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Replies under one comment. A first reply with id 0 means there are none. essayId is not in the
 * JSON: the caller sets it to the post the comment belongs to.
 */
public class CommentMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private int id;
        private int user_id;
        private String uname;
        private String picture;
        private String newrtime;
        private String content;
        // name and user id of the reply answered; "" when the reply answers the comment itself
        private String last_name;
        private int last_name_id;
        private int hightlight;
        private String zan;
        private int level;
        private int essayId;

        public int getId() {
            return id;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getUname() {
            return uname;
        }

        public String getPicture() {
            return picture;
        }

        public String getNewrtime() {
            return newrtime;
        }

        public String getContent() {
            return content;
        }

        public String getLast_name() {
            return last_name;
        }

        public int getLast_name_id() {
            return last_name_id;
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

        public int getLevel() {
            return level;
        }

        public int getEssayId() {
            return essayId;
        }

        public void setEssayId(int essayId) {
            this.essayId = essayId;
        }
    }
}
