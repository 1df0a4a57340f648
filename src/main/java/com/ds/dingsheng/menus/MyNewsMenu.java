package com.ds.dingsheng.menus;

/**
 * The three red-dot counts of my centre (fans, news, replies), as the backend's JSON gives them.
 */
public class MyNewsMenu {

    private int fans_number;
    private int news_number;

    private int reply_number;

    public int getReply_number() {
        return reply_number;
    }

    public void setReply_number(int reply_number) {
        this.reply_number = reply_number;
    }

    public int getFans_number() {
        return fans_number;
    }

    public void setFans_number(int fans_number) {
        this.fans_number = fans_number;
    }

    public int getNews_number() {
        return news_number;
    }

    public void setNews_number(int news_number) {
        this.news_number = news_number;
    }
}
