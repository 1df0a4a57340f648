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

    // a forwarded post: a posting with its author
    public static class ForwardBean extends MyPostingMenu.PostingBean {

        private String uname;
        private String head_img;

        public String getUname() {
            return uname;
        }

        public String getHead_img() {
            return head_img;
        }
    }
}
