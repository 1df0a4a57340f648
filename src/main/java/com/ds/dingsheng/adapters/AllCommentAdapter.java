/*
 * Binds each comment record into a recycled list row: avatar and name that open the author's
 * profile, posting time, content split into text and images, a like counter, and report and reply
 * buttons. Content is cut at img tags. Emoticon images render inline, while other image URLs are
 * gathered for a nine-grid layout. Like taps are passed by position to an OnItemGoodListener.
 * updateGoodNum marks a not-yet-liked comment as liked locally, rebinds its row, and posts the
 * like with a signed parameter list whose names are fixed in the constructor.
 */
package com.ds.dingsheng.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.CommentActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.CommentMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.MyClickText;
import com.ds.dingsheng.views.NineGridTextLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Row binder for CommentMenu.DateBean items. The view fields below are reassigned on every convert
 * call, so they only refer to the row most recently bound.
 */
public class AllCommentAdapter extends Adapter<CommentMenu.DateBean> {
    private int essayId;//文章id
    /**
     * Request parameter names for the like call. Index i here pairs with index i of the value list
     * built in updateGoodNum, so both lists must keep the same order.
     */
    private List<String> key = new ArrayList<>();
    private OnItemGoodListener listenerGood;//点赞按钮
    private Activity mActivity;//上下文
    private TextView tvGood, tvUsername, tvReply;//点赞数，用户名，回复
    private CircleImageView civHeadpic;//头像
    private List<String> urlList;//链接列表
    /**
     * Like count of the row being bound, read from getHightlight.
     */
    private int good;//点赞数
    private ImageView ivDialog;//举报按钮
    private FragmentManager fragmentManager;//管理器

    /**
     * Fills the parameter names once. The "id" slot later carries the essay id and the "reply"
     * slot carries the comment id.
     */
    public AllCommentAdapter(Activity activity, FragmentManager manager, Context context, int essayId, List<CommentMenu.DateBean> data, int layoutResId, OnLoadListenerHelper loadListener) {
        super(context, data, layoutResId, loadListener);
        this.mActivity = activity;
        this.essayId = essayId;
        this.fragmentManager = manager;
        key.add("id");
        key.add("uid");
        key.add("reply");
        key.add("level");
        key.add("salt");
        key.add("sign");
        key.add("time");
    }

    public void setOnItemGoodListener(OnItemGoodListener listener) {
        this.listenerGood = listener;
    }

    @Override
    public void convert(CommonViewHolder holder, final CommentMenu.DateBean item, final int position) {
        civHeadpic = holder.fd(R.id.civ_commentheadpic);
        // Backslashes in the stored path become "//". A path without "http" is treated as relative
        // and prefixed with the site host.
        String picurl = item.getPicture().replace("\\", "//");
        if (!picurl.contains("http")) {
            picurl = "https://www.comment-host.example" + picurl;
        }
        // The avatar is only requested while ActivityHelper.isSurvive reports the activity as
        // alive.
        if (ActivityHelper.isSurvive(mActivity)) {
            holder.setImageUrl(R.id.civ_commentheadpic, picurl);
        }
        civHeadpic.setOnClickListener(v -> toUser(position));
        //用户名
        String name = item.getUname();
        try {
            name = EmojiUtil.emojiRecovery(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tvUsername = holder.fd(R.id.tv_commentusername);
        tvUsername.setText(name);
        tvUsername.setOnClickListener(v -> toUser(position));
        //评论时间
        holder.setText(R.id.tv_commenttime, item.getNewrtime());
        // A fresh list on each bind, so image URLs from a previously bound item never reach this
        // row's grid.
        urlList = new ArrayList<>();
        //内容
        LinearLayout commentContentLayout = holder.fd(R.id.ll_commentcontent);
        // The holder is recycled, so views added for an earlier item must be cleared before this
        // item's pieces are appended.
        commentContentLayout.removeAllViews();//移除所有子项
        String content = item.getContent();
        try {
            content = EmojiUtil.emojiRecovery(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty content string adds no child views, leaving the layout blank.
        if (!content.isEmpty()) {
            List<String> contentList = StringUtils.cutStringByImgTag(content);//通过标签分割文字和图片
            boolean replied = false;//回复前缀只加在第一段文字前
            for (int i = 0; i < contentList.size(); i++) {
                String s = contentList.get(i);
                if (s.contains("<img")) {
                    String src = StringUtils.getImgSrc(contentList.get(i));
                    // Sources containing "faceimg" are emoticons drawn inline in reading order.
                    // Every other image goes to the grid, with a relative source prefixed by the
                    // host.
                    if (src.contains("faceimg")) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView image = new ImageView(mContext);
                        image.setLayoutParams(layoutParams);
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        Glide.with(mContext).load("https://www.comment-host.example" + src).into(image);
                        commentContentLayout.addView(image);
                    } else {
                        if (src.contains("http")) {
                            urlList.add(src);
                        } else {
                            src = "https://www.comment-host.example" + src;
                            urlList.add(src);
                        }
                    }
                } else {
                    TextView tv_commentcontent = new TextView(mContext);
                    tv_commentcontent.setMovementMethod(LinkMovementMethod.getInstance());
                    // Plain text is used when the comment replies to nobody or the reply prefix
                    // was already placed. Otherwise this first text piece gets the prefix and full
                    // width.
                    if (item.getLast_name().isEmpty() || replied) {
                        tv_commentcontent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        //从html源代码里获取纯文本并去空格
                        tv_commentcontent.setText(Html.fromHtml(s).toString().trim());
                    } else {
                        tv_commentcontent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        String lastName = "回复@" + item.getLast_name();
                        String allName = lastName + ":" + Html.fromHtml(s).toString().trim();
                        replied = true;
                        try {
                            lastName = EmojiUtil.emojiRecovery(lastName);
                            allName = EmojiUtil.emojiRecovery(allName);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        //可点击的名字
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(allName);
                        // The clickable span starts at index 2, skipping the two-character prefix,
                        // and ends at the end of the "@name" part. For last name "Tom", lastName
                        // is "回复@Tom" (length 6), so characters 2 to 6, "@Tom", open that user.
                        ssb.setSpan(new MyClickText(mContext, item.getLast_name_id()), 2, lastName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_commentcontent.setText(ssb);
                    }
                    commentContentLayout.addView(tv_commentcontent);
                }
            }
        }
        NineGridTextLayout layout = holder.fd(R.id.layout_nine_grid);
        layout.setVisibility(View.GONE);
        // The grid starts hidden and is shown only when at least one image URL was collected and
        // the first one is non-empty.
        if (!(urlList.isEmpty() || urlList.get(0).isEmpty())) {
            layout.setVisibility(View.VISIBLE);
            layout.setIsShowAll(false);
            layout.isFill(true);
            layout.setUrlList(urlList);
            ninePicListener(layout);
        }
        //举报按钮
        ivDialog = holder.fd(R.id.iv_showdialog);
        ivDialog.setOnClickListener(v -> {
            // The dialog's type, essay id and reported comment id are static fields assigned
            // before the dialog is created and shown.
            BottomDialog.type = 2;
            BottomDialog.essayId = item.getEssayId();
            BottomDialog.reportId = mDatas.get(position).getId();
            BottomDialog dialog = new BottomDialog(R.layout.dialog_reportuser, mContext);
            dialog.show(fragmentManager, "reportuser");
        });
        //点赞人数
        tvGood = holder.fd(R.id.tv_commentgoodnum);
        good = item.getHightlight();
        // Counts above 10000 are shortened by NumberUtil.getAbbreviatedNum. The decimal part is
        // cut to one digit and a "w" suffix is added. For example, "1.234" becomes "1.2w", while
        // "1.5" is kept as "1.5w" because ".5" has length 2.
        if (good > 10000) {
            String goodNum = "" + NumberUtil.getAbbreviatedNum(good, 10000);
            if (goodNum.substring(goodNum.indexOf(".")).length() > 2) {
                tvGood.setText(String.format("%sw", goodNum.substring(0, goodNum.indexOf(".") + 2)));
            } else {
                tvGood.setText(String.format("%sw", goodNum));
            }
        } else {
            tvGood.setText(String.valueOf(good));
        }
        Drawable grey_good;
        // Only the exact string "false" counts as not liked. Any other value, including the "ok"
        // set by updateGoodNum, shows the highlighted icon and color.
        if (item.getZan().equals("false")) {//没赞
            grey_good = mContext.getDrawable(R.mipmap.grey_good);
            tvGood.setTextColor(ColorUtils.getColor(R.color.commentNumColor));
        } else {
            grey_good = mContext.getDrawable(R.mipmap.maincolorgrey_good);
            tvGood.setTextColor(ColorUtils.getColor(R.color.selectColor));
        }
        grey_good.setBounds(0, 0, grey_good.getMinimumWidth(), grey_good.getMinimumHeight());//必须设置图片大小，否则不显示
        tvGood.setCompoundDrawables(grey_good, null, null, null);
        // Clicks are wired only if a listener was registered before this row was bound.
        if (listenerGood != null) {
            tvGood.setOnClickListener(v -> listenerGood.onItemGoodClick(position));
        }
        //回复按钮
        tvReply = holder.fd(R.id.tv_reply);
        tvReply.setOnClickListener(v -> {
            // Replying requires a logged-in user. Otherwise unLogin is called. The reply screen
            // receives the quoted comment's author, text and id plus the essay id, and is started
            // with request code 3 so the activity can handle its result.
            if (SPUtils.isLoginUser(mContext)) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("isquote", true);
                intent.putExtra("quotename", item.getUname());
                intent.putExtra("quotecontent", item.getContent());
                intent.putExtra("quoteid", item.getId());
                intent.putExtra("essayid", essayId);
                intent.putExtra("quotenum", 2);
                intent.putExtra("quotecomment", true);
                mActivity.startActivityForResult(intent, 3);
            } else {
                unLogin();
            }
        });
    }

    /**
     * 查看用户信息
     *
     * @param position 位置
     */
    private void toUser(int position) {
        // Uses the item's user_id at the given position, so both the avatar and the name open the
        // same author page.
        Intent intent = new Intent(mContext, UserActivity.class);
        intent.putExtra("essayuserid", mDatas.get(position).getUser_id());
        mContext.startActivity(intent);
    }


    /**
     * 给评论点赞
     */
    public void updateGoodNum(int position) {
        CommentMenu.DateBean dateBean = mDatas.get(position);
        // Already-liked comments are ignored, so repeated taps never raise the count or send
        // another request.
        if (dateBean.getZan().equals("false")) {
            int userid = SPUtils.getUserId(mContext);
            String usersalt = null;
            try {
                usersalt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature is built from user id, user salt and a fixed string, then hashed by
            // StringToMD5. If reading the salt throws, usersalt stays null and the text "null"
            // goes into both the signature and the salt value.
            String signStr = userid + usersalt + "SIGN_SALT_PLACEHOLDER";
            String sign = StringToMD5.StringToMD5(signStr);

            // The count and the liked flag change before the request is sent. notifyItemChanged
            // then rebinds the row through convert to show the new count and highlighted icon,
            // whatever the request's outcome.
            dateBean.setHightlight(dateBean.getHightlight() + 1);
            dateBean.setZan("ok");
            notifyItemChanged(position);
            List<String> value = new ArrayList<>();
            value.add(dateBean.getEssayId() + "");
            value.add(userid + "");
            value.add(dateBean.getId() + "");
            value.add(dateBean.getLevel() + "");
            value.add(usersalt + "");
            value.add(sign + "");
            // The current time in whole seconds, filling the "time" slot.
            value.add(TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "");
            new AsyncTaskHelper(mContext, key, value, "https://www.api-host.example/api/app/giveColumnLike").execute();
        }
    }

    //点赞监听
    public interface OnItemGoodListener {
        /**
         * Receives the adapter position of the tapped like counter.
         */
        void onItemGoodClick(int position);
    }
}
