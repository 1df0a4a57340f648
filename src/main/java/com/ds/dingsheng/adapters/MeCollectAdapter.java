/*
 * Binds a user's collected posts: date, title, category, abbreviated comment and like counts, like
 * icon, and author name and avatar. Like taps go to an OnItemGoodListener, which is expected to
 * call updateGoodNum. That method likes a post at most once: it bumps the count, marks the row
 * liked, redraws it and sends a signed request. The other public methods overwrite counts or
 * remove rows and refresh the list.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyCollectMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户收藏适配器
 */
public class MeCollectAdapter extends Adapter<MyCollectMenu.CollectBean> {
    /**
     * These four fields are overwritten on every bind and hold only the values of the row bound
     * last.
     */
    private TextView tvGoodNum;
    private TextView tvCommentNum;
    private int comment;
    private int good;
    private OnItemClickListener mListener;
    private OnItemGoodListener listenerGood;
    /**
     * Like request parameter names; updateGoodNum adds its five values in this order.
     */
    private List<String> key = new ArrayList<>();
    private String sendSign;
    private String salt;
    private FragmentActivity activity;

    public MeCollectAdapter(FragmentActivity activity, Context context, List<MyCollectMenu.CollectBean> mDatas, int mLayoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, mDatas, mLayoutId, onLoadListenerHelper);
        this.activity = activity;

        key.add("id");
        key.add("uid");
        key.add("salt");
        key.add("sign");
        key.add("time");

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    public void setOnItemGoodListener(OnItemGoodListener listener) {
        this.listenerGood = listener;
    }

    @Override
    public void convert(CommonViewHolder holder, final MyCollectMenu.CollectBean object, final int i) {


        // Shows the first ten characters of create_time; a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.setText(R.id.tv_postingtime,object.getCreate_time().substring(0,10));
        holder.setText(R.id.tv_postingcontent,object.getTitle());
        holder.setText(R.id.tv_postingtopics,object.getCategory_name());

        tvCommentNum = holder.fd(R.id.postingcomment_num);
        comment = object.getTotal();
        // Counts above 10000 are shown in units of ten thousand with a "w" suffix; exactly 10000
        // still shows "10000".
        if (comment > 10000) {
            String comment_num = NumberUtil.getAbbreviatedNum(comment, 10000) + "";
            // Keeps one digit after the dot: "1.2345" has the tail ".2345" of length 5, so it is
            // cut to "1.2" and shown as "1.2w"; "1.5" has the tail ".5" of length 2 and shows
            // "1.5w".
            if (comment_num.substring(comment_num.indexOf(".")).length() > 2) {
                tvCommentNum.setText(String.format("%sw", comment_num.substring(0, comment_num.indexOf(".") + 2)));

            } else {
                tvCommentNum.setText(String.format("%sw", comment_num));
            }
        } else {
            tvCommentNum.setText(String.valueOf(comment));
        }

        tvGoodNum = holder.fd(R.id.postinggood_num);
        good = object.getHightlight();
        // Same ten-thousand abbreviation and one-decimal cut as for comments.
        if (good > 10000) {
            String good_num = NumberUtil.getAbbreviatedNum(good, 10000) + "";
            if (good_num.substring(good_num.indexOf(".")).length() > 2) {
                tvGoodNum.setText(String.format("%sw", good_num.substring(0, good_num.indexOf(".") + 2)));

            } else {
                tvGoodNum.setText(String.format("%sw", good_num));
            }
        } else {
            tvGoodNum.setText(String.valueOf(good));
        }
        Drawable goodImg;
        // "false" means not liked; any other value, including the "ok" set by updateGoodNum, gets
        // the highlighted icon and colour.
        if (object.getZan().equals("false")) {
            goodImg = mContext.getDrawable(R.mipmap.grey_good);
            tvGoodNum.setTextColor(mContext.getResources().getColor(R.color.accountsetupWord));
        } else {
            goodImg = mContext.getDrawable(R.mipmap.maincolorgrey_good);
            tvGoodNum.setTextColor(mContext.getResources().getColor(R.color.selectColor));
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first or the icon would not appear.
        goodImg.setBounds(0, 0, goodImg.getMinimumWidth(), goodImg.getMinimumHeight());
        tvGoodNum.setCompoundDrawables(goodImg, null, null, null);

        // The tap only reports the position; the count does not change unless the listener calls
        // updateGoodNum.
        if (listenerGood != null) {
            tvGoodNum.setOnClickListener(v -> listenerGood.onItemGoodClick(i));
        }

        String name = object.getUname();
        try {
            name = EmojiUtil.emojiRecovery(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.setText(R.id.tv_recommendusername, name);

        // getHead_img must not be null here; backslashes become "//" before the host check.
        String path = object.getHead_img().replace("\\", "//");

            // A relative path gets the media host in front; the image is set only when
            // ActivityHelper.isSurvive returns true.
            if (ActivityHelper.isSurvive(activity)){
                if (path.contains("http")){
                    holder.setImageUrl(R.id.civ_recommenduserpic,""+path);
                }else {
                    holder.setImageUrl(R.id.civ_recommenduserpic,"https://www.media.example"+path);
                }
            }
        if (mListener != null) {
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(mRv, v, i));
        }

    }


        /**
         * Does nothing unless the row's zan is "false", so repeated taps like a post once. The
         * count is raised and the row redrawn before the request is sent.
         */
        public void updateGoodNum(int position){
        MyCollectMenu.CollectBean collectBean = mDatas.get(position);
        if (collectBean.getZan().equals("false")) {
            int uid = SPUtils.getUserId(mContext);
            try {
                // If reading the salt throws, the salt field keeps its earlier value, which is
                // null before any successful read.
                salt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendSign = StringToMD5.StringToMD5(uid + salt + "SIGN_SALT");

            collectBean.setHightlight(collectBean.getHightlight() + 1);
            // Any value other than "false" counts as liked, both here and in convert.
            collectBean.setZan("ok");
            notifyItemChanged(position);
            List<String> valueGood = new ArrayList<>();
            valueGood.add("" + collectBean.getId());
            valueGood.add("" + uid);
            valueGood.add("" + salt);
            valueGood.add("" + sendSign);
            // Time in whole seconds from the millisecond clock.
            valueGood.add("" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000L);
            new AsyncTaskHelper(mContext, key, valueGood, "https://www.api.example/api/app/giveLike").execute();
        }
    }

    public void updateCommentNum(int position, int num) {
        mDatas.get(position).setTotal(num);
        notifyItemChanged(position);
    }

    /**
     * Removes the row from the backing list.
     */
    public void deleteNum(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Full refresh rebinds every row so the positions captured in click listeners match the
        // shortened list.
        notifyDataSetChanged();
    }
    /**
     * Overwrites the like state and both counts with the supplied values and redraws that one row.
     */
    public void updateNum(int position, String zan, int hightlight, int total){
        MyCollectMenu.CollectBean collectBean = mDatas.get(position);
        collectBean.setHightlight(hightlight);
        collectBean.setTotal(total);
        collectBean.setZan(zan);
        notifyItemChanged(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public interface OnItemGoodListener {
        void onItemGoodClick(int position);
    }

}
