package com.ds.dingsheng.menus;

import java.util.List;

/**
 * A user's profile. The server sends date as one object; the caller wraps it in an array before
 * parsing, so date is read as a one-element list. id 0 means no such user.
 */
public class UserMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private int id;
        private String name;
        private String phone;
        private String picture;
        private String self;
        // 0 secret, 1 male, 2 female
        private int sex;
        // fans: how many users this user follows; up: how many follow this user
        private int fans;
        private int up;
        private int level;
        private int post_num;
        private int forward_number;
        private int collect_num;
        private int reply_total;
        // points, a decimal number as text
        private String sum;
        private String wechat;
        private String email;
        private String qq;
        // "true" when the account has a password
        private String password;
        // "false" when the viewer does not follow this user
        private String other_follow;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getPicture() {
            return picture;
        }

        public String getSelf() {
            return self;
        }

        public int getSex() {
            return sex;
        }

        public int getFans() {
            return fans;
        }

        public int getUp() {
            return up;
        }

        public int getLevel() {
            return level;
        }

        public int getPost_num() {
            return post_num;
        }

        public int getForward_number() {
            return forward_number;
        }

        public int getCollect_num() {
            return collect_num;
        }

        public int getReply_total() {
            return reply_total;
        }

        public String getSum() {
            return sum;
        }

        public String getWechat() {
            return wechat;
        }

        public String getEmail() {
            return email;
        }

        public String getQq() {
            return qq;
        }

        public String getPassword() {
            return password;
        }

        public String getOther_follow() {
            return other_follow;
        }
    }
}
