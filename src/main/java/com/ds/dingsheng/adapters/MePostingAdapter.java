/*
 * Binds each post the user published to a list row. A row shows the date, title, category,
 * abbreviated comment and like counts, and like state. It then shows either a nine-grid of images
 * or a video player, and video wins when both exist. Like taps only notify OnItemGoodListener.
 * updateGoodNum, when called for a row, raises the count locally, marks the post liked, rebinds
 * the row and sends a signed like request. updateCommentNum and updateNum overwrite stored values
 * and rebind. The view and count fields are scratch state rewritten on every bind.
 */
package com.ds.dingsheng.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyPostingMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.views.JzvdStd;
import com.ds.dingsheng.views.NineGridTextLayout;

import java.util.ArrayList;
import java.util.List;

/** 我发表的贴子 */
public class MePostingAdapter extends Adapter<MyPostingMenu.PostingBean> {
    private NineGridTextLayout nineGridTextLayout;
    private RelativeLayout rlVideo;
    private JzvdStd jzvd;
    /**
     * Used to check that the activity is still alive before loading a video poster.
     */
    private Activity activity;
    private TextView tvCommentNum, tvGoodNum;
    private int comment, good;

    private OnItemClickListener mListener;
    private OnItemGoodListener listenerGood;

    /**
     * Parameter names for the like request; the value list built in updateGoodNum must follow the
     * same order (id, uid, salt, sign, time), since AsyncTaskHelper receives both lists together.
     */
    private List<String> key = new ArrayList<>();

    public MePostingAdapter(
            Activity activity,
            Context context,
            List<MyPostingMenu.PostingBean> datas,
            int layoutResId,
            int itemCount,
            final OnLoadListenerHelper helper) {
        super(context, datas, layoutResId, helper);
        this.activity = activity;

        key.add("id");
        key.add("uid");
        key.add("salt");
        key.add("sign");
        key.add("time");
    }

    public void setOnItemClickListener(MePostingAdapter.OnItemClickListener lis) {
        this.mListener = lis;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    /** 帖子点赞 */
    public void setOnItemGoodListener(MePostingAdapter.OnItemGoodListener listener) {
        this.listenerGood = listener;
    }

    public interface OnItemGoodListener {
        void onItemGoodClick(int position);
    }

    @Override
    public void convert(final CommonViewHolder holder, final MyPostingMenu.PostingBean data, final int position) {

        holder.fd(R.id.rl_posting).setVisibility(View.VISIBLE);
        // Only the first ten characters of the creation time are shown.
        holder.setText(R.id.tv_postingtime, data.getCreate_time().substring(0, 10));
        holder.setText(R.id.tv_postingcontent, data.getTitle());
        holder.setText(R.id.tv_postingtopics, data.getCategory_name());
        tvCommentNum = holder.fd(R.id.postingcomment_num);
        comment = data.getTotal();
        // Above 10000 the count is cut to one digit after the decimal point of its abbreviated
        // value and given a "w". For example, text "2.0317" becomes "2.0w" and "3.5" stays "3.5w";
        // 10000 itself prints in full. The like count below follows the same rule.
        if (comment > 10000) {
            String str = "" + NumberUtil.getAbbreviatedNum(comment, 10000);
            String afterPoint = str.substring(str.indexOf("."));
            if (afterPoint.length() > 2) {
                tvCommentNum.setText(
                        String.format("%sw", str.substring(0, str.indexOf(".") + 2)));
            } else {
                tvCommentNum.setText(String.format("%sw", str));
            }
        } else {
            tvCommentNum.setText(String.valueOf(comment));
        }

        tvGoodNum = holder.fd(R.id.postinggood_num);
        good = data.getHightlight();
        if (good > 10000) {
            String str = "" + NumberUtil.getAbbreviatedNum(good, 10000);
            String afterPoint = str.substring(str.indexOf("."));
            if (afterPoint.length() > 2) {
                tvGoodNum.setText(String.format("%sw", str.substring(0, str.indexOf(".") + 2)));
            } else {
                tvGoodNum.setText(String.format("%sw", str));
            }
        } else {
            tvGoodNum.setText(String.valueOf(good));
        }

        Drawable good;
        // Any zan value other than "false" is drawn as liked, with the highlighted icon and
        // selectColor text.
        if (data.getZan().equals("false")) {
            good = mContext.getDrawable(R.mipmap.grey_good);
            tvGoodNum.setTextColor(mContext.getResources().getColor(R.color.accountsetupWord));
        } else {
            good = mContext.getDrawable(R.mipmap.maincolorgrey_good);
            tvGoodNum.setTextColor(mContext.getResources().getColor(R.color.selectColor));
        }
        // setCompoundDrawables needs explicit bounds, so the icon's minimum width and height are
        // used.
        good.setBounds(0, 0, good.getMinimumWidth(), good.getMinimumHeight());
        tvGoodNum.setCompoundDrawables(good, null, null, null);
        if (listenerGood != null) {
            tvGoodNum.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter changes nothing on tap; the owner decides, for example
                            // by calling updateGoodNum with this position.
                            listenerGood.onItemGoodClick(position);
                        }
                    });
        }

        TextView tvDelete = holder.fd(R.id.tv_postingdelete);
        tvDelete.setVisibility(View.GONE);
        nineGridTextLayout = holder.fd(R.id.layout_nine_grid);
        nineGridTextLayout.setVisibility(View.GONE);
        // Images are shown only when the list exists and its first entry is non-empty. Entries
        // containing "http" are used as is and others get the media host prefixed.
        if (data.getImg_url() != null) {
            if (!data.getImg_url().get(0).isEmpty()) {
                nineGridTextLayout.setVisibility(View.VISIBLE);
                nineGridTextLayout.setIsShowAll(false);
                nineGridTextLayout.isFill(true);
                List<String> picUrlList = new ArrayList<>();
                for (int i = 0; i < data.getImg_url().size(); i++) {
                    String imgUrl = data.getImg_url().get(i);
                    if (imgUrl.contains("http")) {
                        picUrlList.add(imgUrl);
                    } else {
                        picUrlList.add("https://www.media.example" + imgUrl);
                    }
                }
                nineGridTextLayout.setUrlList(picUrlList);
                ninePicListener(nineGridTextLayout);
            }
        }
        rlVideo = holder.fd(R.id.rl_video);
        rlVideo.setVisibility(View.GONE);
        // A non-empty video URL shows the player and hides the grid set above, so a row shows one
        // or the other.
        if (!data.getVideo_url().isEmpty()) {
            rlVideo.setVisibility(View.VISIBLE);
            String videoUrl = data.getVideo_url();
            nineGridTextLayout.setVisibility(View.GONE);

            jzvd = holder.fd(R.id.jzvd_postingvideo);
            videoUrl = !videoUrl.contains("http") ? "https://www.media.example" + videoUrl : videoUrl;
            jzvd.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
            String imgUrl = data.getVideo_img();
            imgUrl = !imgUrl.contains("http") ? "https://www.media.example" + imgUrl : imgUrl;
            // Glide loads the poster only while ActivityHelper.isSurvive reports the activity
            // alive.
            if(ActivityHelper.isSurvive(activity)){
                Glide.with(mContext).load(imgUrl).into(jzvd.posterImageView);
            }
        }

        if (mListener != null) {
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onItemClick(mRv, v, position);
                        }
                    });
        }
    }

    /**
     * Only acts when zan is "false"; it then becomes "ok", so repeat calls do nothing. The count
     * and icon change before the request is sent, and no response from the request is applied
     * here.
     */
    public void updateGoodNum(int position) {
        MyPostingMenu.PostingBean data = mDatas.get(position);
        if (data.getZan().equals("false")) {
            int uid = SPUtils.getUserId(mContext);
            String salt = null;
            try {
                // If reading the salt throws, salt stays null, and the text "null" goes into both
                // the signature input and the posted salt value.
                salt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature is StringToMD5 of the user id, the salt and a fixed suffix joined in
            // that order.
            String shuzu = uid + salt + "YOUR_SIGN_SALT";
            String sign = StringToMD5.StringToMD5(shuzu);
            // Current time in seconds, milliseconds divided by 1000.
            long timeStamp = TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000;

            data.setHightlight(data.getHightlight() + 1);
            data.setZan("ok");
            notifyItemChanged(position);

            int id = data.getId();
            // Added in the same order as key so that the two lists line up by index.
            List<String> values = new ArrayList<>();
            values.add(id + "");
            values.add(uid + "");
            values.add(salt + "");
            values.add(sign + "");
            values.add(timeStamp + "");
            //点赞
            new AsyncTaskHelper(mContext, key, values, "https://www.api.example/api/app/giveLike").execute();
        }
    }

    public void updateCommentNum(int position, int comment) {
        mDatas.get(position).setTotal(comment);
        notifyItemChanged(position);
    }

    /**
     * Overwrites like state, like count and comment count together, then rebinds the row.
     */
    public void updateNum(int position, String zan, int hightlight, int total) {
        MyPostingMenu.PostingBean data = mDatas.get(position);
        data.setHightlight(hightlight);
        data.setTotal(total);
        data.setZan(zan);
        notifyItemChanged(position);
    }
}
