/*
 * Binds each MyAreaMenu group to a row holding a two-column nested grid of the user's areas, with
 * the row title and divider hidden. Every convert builds a new CommunityMyAreaAdapter over a copy
 * of the group's data. Its item clicks open TopicscontentActivity for the tapped area through
 * activity, with request code 4. Clicks on the whole row go to the optional outer listener.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.TopicscontentActivity;
import com.ds.dingsheng.menus.MyAreaMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommunityMyAdapter extends CommonAdapter<MyAreaMenu> {
    private FragmentActivity activity;
    private OnItemClickListener mListener;
    private TextView tvTitle;
    private View line;
    private CommunityMyAreaAdapter adapterArea;
    private RecyclerView rvAreaItem;
    private List<MyAreaMenu.DataBean> listAreaItem;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView mRv, View view, int position);
    }

    //实现接口回调
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public CommunityMyAdapter(FragmentActivity mActivity, Context context, List<MyAreaMenu> list, int layoutId) {
        super(context, list, layoutId);
        this.activity = mActivity;
    }

    @Override
    public void convert(CommonViewHolder holder, MyAreaMenu bean, int position) {
        tvTitle = holder.fd(R.id.tv_righttitle);
        line = holder.fd(R.id.line_area);
        // The title and divider are always hidden in this list.
        tvTitle.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        rvAreaItem = holder.fd(R.id.rv_areaitem);
        // Copies the group's data into a new list. The copy keeps the same order, so position1 in
        // the click handler also indexes bean.getData().
        listAreaItem = new ArrayList<>();
        listAreaItem.addAll(bean.getData());
        // The row position becomes the nested adapter's outPosition.
        adapterArea = new CommunityMyAreaAdapter(activity, mContext, listAreaItem, R.layout.rvitem_area, position);
        rvAreaItem.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvAreaItem.setAdapter(adapterArea);
        adapterArea.setOnItemClickListener((mRv, view, position1,outPosition) -> {
            Intent intent = new Intent(mContext, TopicscontentActivity.class);
            // position1 is the index within the nested grid; the extras come from that area's
            // category record and theme id.
            MyAreaMenu.DataBean.CategoryNameBean categoryNameBean = bean.getData().get(position1).getCategory_name();
            intent.putExtra("showtopicsareaid", bean.getData().get(position1).getTheme_id());
            intent.putExtra("showtopicsarea", categoryNameBean.getName());
            intent.putExtra("showtopics", categoryNameBean.getName());
            intent.putExtra("showtopicsnum", categoryNameBean.getTopcount());
            intent.putExtra("showtopicsintro", categoryNameBean.getIntroduce());
            // The follow state and the "myareato" marker are fixed string literals for every area
            // opened from here.
            intent.putExtra("showisfollow", "true");
            intent.putExtra("myareato", "yes");
            activity.startActivityForResult(intent, 4);
        });
        // The row click is attached only if a listener was set before binding.
        if (mListener != null) {
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(mRv, v, position));
        }

    }
}
