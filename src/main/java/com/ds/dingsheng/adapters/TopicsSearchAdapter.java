/*
 * Lists topic search results with each topic's name and introduction, and forwards row taps to the
 * listener set before binding. Each tap passes the RecyclerView held by the base adapter, the
 * tapped view and the bound position.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.menus.TopicSearchMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;

import java.util.List;

public class TopicsSearchAdapter extends CommonAdapter<TopicSearchMenu.DateBean> {

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public TopicsSearchAdapter(Context context, List<TopicSearchMenu.DateBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, TopicSearchMenu.DateBean item, int position) {
        holder.setText(R.id.tv_rvtopicsarea, item.getName());
        holder.setText(R.id.tv_rvareaintro, item.getIntroduce());

        //设置Item点击事件
        if (mListener != null) {
            // Rows bound before a listener is set get no tap handler until they are bound again.
            // The position reported is the one captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                mListener.onItemClick(mRv, view, position);

            });

        }
    }
}
