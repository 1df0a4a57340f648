package com.ds.dingsheng.menus;

import java.util.List;

/**
 * Users a user follows. A first user with id 0 means there are no more.
 */
public class FollowMenu {

    private List<CollectBean> collect;

    public List<CollectBean> getCollect() {
        return collect;
    }

    // the same user item as a fan
    public static class CollectBean extends FansMenu.ConcernBean {
    }
}
