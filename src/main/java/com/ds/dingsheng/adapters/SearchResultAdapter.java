/*
 * Binds search result rows for posts: posting time, topic area name, title, a like count and a
 * comment total. Row taps go to the listener registered before binding. Like counts above 10000
 * are shown as an abbreviated figure with a w suffix, cut to at most one decimal place.
 */
package com.ds.dingsheng.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.NumberUtil;

import java.util.List;

public class SearchResultAdapter extends Adapter<EssayMainMenu.DateBean> {

    private OnItemClickListener mListener;
    private TextView tvGoodNum;
    private int good;

    public SearchResultAdapter(Context context, List<EssayMainMenu.DateBean> list, int layoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, list, layoutId,onLoadListenerHelper);
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View view, int position);
    }

    /**
     * The creation time must have at least ten characters, since only its first ten are shown.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void convert(CommonViewHolder holder, EssayMainMenu.DateBean item, int position) {

        //时间
        holder.setText(R.id.tv_postingtime, item.getCreate_time().substring(0,10));
        //话题区名称
        holder.setText(R.id.tv_resulttopicsarea, item.getCategory_name());
        //帖子标题
        holder.setText(R.id.tv_resulttitle, item.getTitle());
        //点赞数
        tvGoodNum = holder.fd(R.id.postinggood_num);
        good = item.getHightlight();
        // Exactly 10000 is not abbreviated and is shown as the plain number.
        if (good > 10000) {
            String num = "" + NumberUtil.getAbbreviatedNum(good,10000);
            // Keeps at most one digit after the point. A num of 1.2345 leaves .2345, longer than
            // two characters, so 1.2 is kept and the text is 1.2w. A num of 1.5 is shown as 1.5w
            // unchanged.
            if (num.substring(num.indexOf(".")).length() > 2){
                tvGoodNum.setText(String.format("%sw",num.substring(0, num.indexOf(".") + 2)));
            }else {
                tvGoodNum.setText(String.format("%sw",num));
            }
        } else {
            tvGoodNum.setText(String.valueOf(good));
        }
        // The comment total is shown as given, without abbreviation.
        holder.setText(R.id.postingcomment_num, item.getTotal() +"");

        if (mListener != null) {
            holder.itemView.setOnClickListener(view -> mListener.onItemClick(mRv, view, position));
        }

    }
}
