/*
 * Row holder that stores the views it has looked up, so repeated binds of a recycled row skip
 * findViewById. The setter helpers all go through fd. A helper therefore works for any view id in
 * the row whose view has the type that helper expects.
 */
package com.ds.dingsheng.utils;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;

import cn.jzvd.Jzvd;

/**
 * 通用ViewHolder，缓存item中查找过的控件
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id; it lives as long as the holder, which is reused across rows.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 通过id获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T fd(int viewId) {
        View view = mViews.get(viewId);
        // A missing id stores null, and get returns null for it, so that id is searched again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: a wrong target type fails with ClassCastException where the result is
        // assigned.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = fd(viewId);
        tv.setText(text);
    }

    //头像等网络图片，加载失败或地址为空时显示默认图
    public void setImageUrl(int viewId, String url) {
        ImageView iv = fd(viewId);
        Glide.with(itemView.getContext()).load(url).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).into(iv);
    }

    public void setJzvdUrl(int viewId, String url) {
        Jzvd jzvd = fd(viewId);
        // Sets up the player for normal, non-fullscreen display with an empty title.
        jzvd.setUp(url, "", Jzvd.SCREEN_NORMAL);
    }
}
