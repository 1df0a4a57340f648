/*
 * Holds the top-level comments of one post, each with its author, text, like state, reply count
 * and a short list of reply previews. Items are normally built by the parser from the response,
 * but QuoteBean also has a constructor. That lets a caller add preview entries in code and then
 * store the new list with setQuote.
 */
package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Top-level comments of a post. quote holds the first replies under a comment (shown as previews);
 * a first comment with pid 0 means there are no more comments.
 */
public class MoreCommentMenu {

    private List<DateBean> date;

    public List<DateBean> getDate() {
        return date;
    }

    public static class DateBean {

        private int rpid;
        private int pid;
        private int uid;
        private String name;
        private String picture;
        private String content;
        private String time;
        /**
         * hightlight, zan and number have setters, so a shown comment can be updated in place
         * without parsing it again.
         */
        private int hightlight;
        private String zan;
        // number of replies under this comment
        private int number;
        private int rlevel;
        /**
         * Preview replies only, not every reply; number holds the full count, so number can be
         * larger than the size of this list.
         */
        private List<QuoteBean> quote;

        public int getRpid() {
            return rpid;
        }

        public int getPid() {
            return pid;
        }

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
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

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getRlevel() {
            return rlevel;
        }

        public List<QuoteBean> getQuote() {
            return quote;
        }

        /**
         * Replaces the whole preview list; a caller that adds one reply builds a new list and sets
         * it here.
         */
        public void setQuote(List<QuoteBean> quote) {
            this.quote = quote;
        }

        public static class QuoteBean {

            private String name;
            private String content;

            /**
             * Lets preview entries be made in code as well as by parsing, for example new
             * QuoteBean(name, text) for a reply just sent.
             */
            public QuoteBean(String name, String content) {
                this.name = name;
                this.content = content;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
