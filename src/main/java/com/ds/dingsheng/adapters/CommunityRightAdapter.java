/*
 * Binds each first-level community category row by showing its name and filling a nested
 * two-column grid with its second-level areas through CommunityAreaAdapter. Tapping an area opens
 * TopicscontentActivity through the hosting activity's startActivityForResult with request code 4.
 * The launch passes the area's fields along with its inner index and outer row index. updateNum
 * takes those two indexes and writes a returned area back into the same slot of mDatas. An
 * optional row listener receives taps on a whole row.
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
import com.ds.dingsheng.menus.CommunityRightMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommunityRightAdapter extends CommonAdapter<CommunityRightMenu.DateBean> {

    /**
     * Used to launch the topic screen for a result, so the result comes back to this activity
     * rather than to the plain context.
     */
    private FragmentActivity activity;
    /**
     * These four fields are reassigned on every convert call, so they only ever refer to the most
     * recently bound row.
     */
    private TextView tvTitle;
    private RecyclerView rvAreaItem;
    private List<CommunityRightMenu.DateBean.CategoryTwoNameBean> listAreaItem;
    private CommunityAreaAdapter adapterArea;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * click event.
         *
         * @param recyclerView   RecyclerView
         * @param view           itemview
         * @param tcolumn        position
         */
        void onItemClick(RecyclerView recyclerView, View view, int tcolumn);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CommunityRightAdapter(FragmentActivity activity,Context context, List<CommunityRightMenu.DateBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(CommonViewHolder holder, CommunityRightMenu.DateBean item, final int position) {
        tvTitle = holder.fd(R.id.tv_righttitle);
        tvTitle.setText(item.getName());

        rvAreaItem = holder.fd(R.id.rv_areaitem);
        // The nested adapter gets its own list object holding the same area beans, so changing
        // that list does not alter the item's list.
        listAreaItem = new ArrayList<>();
        listAreaItem.addAll(item.getCategory_two_name());
        adapterArea = new CommunityAreaAdapter(activity,mContext,listAreaItem,R.layout.rvitem_area,position);
        rvAreaItem.setLayoutManager(new GridLayoutManager(mContext,2));
        // Nested scrolling is off so that the grid scrolls along with the outer list instead of on
        // its own.
        rvAreaItem.setNestedScrollingEnabled(false);
        rvAreaItem.setFocusable(false);
        rvAreaItem.setAdapter(adapterArea);
        // The callback supplies i, the index inside the grid, and position1, the outer row index;
        // the area bean is looked up in mDatas with both indexes rather than in listAreaItem.
        adapterArea.setOnItemClickListener((recyclerView, view, i, position1) -> {
            Intent intent = new Intent(mContext,TopicscontentActivity.class);
            CommunityRightMenu.DateBean.CategoryTwoNameBean categoryTwoNameBean = mDatas.get(position1).getCategory_two_name().get(i);
            intent.putExtra("showtopicsareaid",categoryTwoNameBean.getId());
            intent.putExtra("showtopicsarea",categoryTwoNameBean.getName());
            intent.putExtra("showtopics",mDatas.get(position1).getName());
            intent.putExtra("showtopicsnum",categoryTwoNameBean.getTopcount());
            intent.putExtra("showtopicsintro",categoryTwoNameBean.getIntroduce());
            intent.putExtra("showisfollow",categoryTwoNameBean.getFollow());
            // Both indexes go out with the intent so the caller can hand them back to updateNum as
            // pos and outpos.
            intent.putExtra("position",i);
            intent.putExtra("outposition",position1);
            activity.startActivityForResult(intent,4);
        });

        //设置Item点击的回调
        if (listener != null) {
            //设置条目点击事件
            holder.itemView.setOnClickListener(view -> listener.onItemClick(mRv, view, position));
        }
    }

    /**
     * Replaces the area at index pos of row outpos; no notify call is made here, so the row shows
     * the new values the next time it is bound.
     */
    public void updateNum(int pos, int outpos, CommunityRightMenu.DateBean.CategoryTwoNameBean categoryTwoNameBean) {
        mDatas.get(outpos).getCategory_two_name().set(pos,categoryTwoNameBean);
    }
}
