/*
 * Binds each of the user's areas to a grid item with the category name and the picture from
 * getCategory_name, loaded by Glide only while the activity is alive. Clicks report the item
 * position plus outPosition, the parent row index given at construction. CommunityMyAdapter uses
 * this to open the tapped area.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.menus.MyAreaMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;

import java.util.List;

public class CommunityMyAreaAdapter extends CommonAdapter<MyAreaMenu.DataBean> {
    private ImageView ivPic;
    private OnItemClickListener mListener;
    private int outPosition;
    private FragmentActivity activity;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView mRv, View view, int position, int outPosition);
    }

    //实现接口回调
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public CommunityMyAreaAdapter(FragmentActivity mActivity, Context context, List<MyAreaMenu.DataBean> list, int layoutId,int outPosition) {
        super(context, list, layoutId);
        this.outPosition = outPosition;
        this.activity = mActivity;
    }

    @Override
    public void convert(CommonViewHolder holder, MyAreaMenu.DataBean bean, int position) {
        holder.setText(R.id.tv_title, bean.getCategory_name().getName());
        ivPic = holder.fd(R.id.iv_pic);
        // The image load is skipped when the activity is no longer alive.
        if (ActivityHelper.isSurvive(activity)) {
            Glide.with(mContext).load(bean.getCategory_name().getPic()).into(ivPic);
        }
        // With no listener set before binding, items get no click handler.
        if (mListener != null) {
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(mRv, v, position, outPosition));
        }
    }
}
