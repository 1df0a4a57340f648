/*
 * Binds each comment (MoreCommentMenu.DateBean) to a list row. The HTML body is split into inline
 * text views and small face images, other images are gathered for a nine-grid, and the row shows
 * counts, the author, a like button and up to two quoted replies. Taps open other screens; the
 * reply screen and the all-replies screen are started through mActivity for a result, with request
 * codes 1 and 4. The update methods change the bean at a position in mDatas and call
 * notifyItemChanged, so convert redraws that row. The view fields and urlList are overwritten on
 * every convert, so they only refer to the row bound last.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.AllcommentActivity;
import com.ds.dingsheng.activitys.CommentActivity;
import com.ds.dingsheng.activitys.ImagepreviewActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.menus.MoreCommentMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.NineGridTextLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description ：評論/回復
 */
public class CommentAdapter extends CommonAdapter<MoreCommentMenu.DateBean> {

    private LinearLayout llCommentContent, llQuotecontent;
    private TextView mTvComUsername, tvGood, tvComment, tvReplyOne,tvReplyTwo,tvReplyMore;
    private ImageView mIvShowdialog;
    private CircleImageView mCivComUserheadpic;
    /**
     * Parameter names for the like request sent in updateGoodNum; valuelist there is built in the
     * same order: post id, user id, reply id, level, salt, sign and time.
     */
    private List<String> key;
    private FragmentActivity mActivity;
    private OnItemClickListener mListener;
    /**
     * Counts of the row bound last; they are reassigned from the bean on every convert.
     */
    private int good,comment;
    /**
     * Image URLs collected for the nine-grid of the row being bound; a new list is created per
     * convert and handed to the layout.
     */
    private List<String> urlList;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    //实现接口回调
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds the fixed key list once; the parent handles the data list and row layout.
     */
    public CommentAdapter(FragmentActivity mActivity, Context context, List<MoreCommentMenu.DateBean> list, int layoutId, int outPosition) {
        super(context, list, layoutId);
        this.mActivity = mActivity;
        key = new ArrayList<>();
        key.add("id");
        key.add("uid");
        key.add("reply");
        key.add("level");
        key.add("salt");
        key.add("sign");
        key.add("time");

    }

    @Override
    public void convert(CommonViewHolder holder, MoreCommentMenu.DateBean bean, int position) {
        // A fresh list per row, because setUrlList receives this reference and reusing it would
        // mix one row's images into another.
        urlList = new ArrayList<>();
        llCommentContent = holder.fd(R.id.ll_commentcontent);
        // Row views are recycled, so views added for an earlier comment must be removed before
        // this one's segments are added.
        llCommentContent.removeAllViews();
        String content = bean.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                // If emoji restoration throws, the content stays as received and is still
                // rendered.
                content = EmojiUtil.emojiRecovery(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The content is split into segments; a segment containing "<img" is an image tag, and
            // any other segment is plain text.
            List<String> imgList = StringUtils.cutStringByImgTag(content);
            for (int i = 0; i < imgList.size(); i++) {
                String img = imgList.get(i);
                if (img.contains("<img")) {
                    String imgSrc = StringUtils.getImgSrc(img);
                    // Paths containing "faceimg" are shown inline at natural size, centred
                    // vertically in the text flow. Other images go to the grid; absolute URLs are
                    // kept as they are, and relative paths get the site base prefix.
                    if (imgSrc.contains("faceimg")) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        Glide.with(mContext).load("https://www.site.example" + imgSrc).into(imageView);
                        llCommentContent.addView(imageView);
                    } else if (imgSrc.contains("http")){
                        urlList.add(imgSrc);
                    } else {
                        urlList.add("https://www.site.example" + imgSrc);
                    }
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(mContext);
                    textView.setLayoutParams(layoutParams);
                    // 设置点击URL
                    textView.setAutoLinkMask(Linkify.WEB_URLS);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setLineSpacing(1.0f, 1.3f);
                    // fromHtml decodes tags and entities, toString drops the spans, and trim
                    // removes surrounding whitespace such as line breaks left by block tags.
                    textView.setText(Html.fromHtml(img).toString().trim());
                    llCommentContent.addView(textView);
                }
            }
        }
        NineGridTextLayout ninePicLayout = holder.fd(R.id.layout_nine_grid);
        // Hidden by default so a recycled row never shows the previous row's images. It is shown
        // only when the first collected URL is non-empty.
        ninePicLayout.setVisibility(View.GONE);
        if (!urlList.isEmpty() && !urlList.get(0).isEmpty()) {

            ninePicLayout.setVisibility(View.VISIBLE);
            ninePicLayout.setIsShowAll(false);

            ninePicLayout.isFill(true);
            ninePicLayout.setUrlList(urlList);
            ninePicListener(ninePicLayout);
        }

        holder.setText(R.id.tv_commenttime, bean.getTime());
        tvComment = holder.fd(R.id.tv_commentnum);
        comment = bean.getNumber();
        // Counts above 10000 are shown in units of ten thousand with a "w" suffix, cut to one
        // decimal place. For example, if getAbbreviatedNum(12345, 10000) gives "1.2345", the part
        // from the dot, ".2345", is longer than 2, so the text becomes "1.2w".
        if (comment > 10000) {
            String abnumcomment = "" + NumberUtil.getAbbreviatedNum(comment,10000);
            if (abnumcomment.substring(abnumcomment.indexOf(".")).length() > 2) {
                tvComment.setText(String.format("%sw", abnumcomment.substring(0, abnumcomment.indexOf(".") + 2)));
            } else {
                tvComment.setText(String.format("%sw", abnumcomment));
            }
        } else {
            tvComment.setText(String.valueOf(comment));
        }
        // The listener is cleared when there are no replies, so a recycled row does not keep a
        // click from an earlier comment.
        if (comment>0) {
            tvComment.setOnClickListener(v -> {
                toAllComment(position);
            });
        } else {
            tvComment.setOnClickListener(null);
        }

        String name = bean.getName();
        try {
            name = EmojiUtil.emojiRecovery(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mTvComUsername = holder.fd(R.id.tv_commentusername);
        mTvComUsername.setText(name);
        mTvComUsername.setOnClickListener(v -> {
            toUser(position);
        });

        mCivComUserheadpic = holder.fd(R.id.civ_commentheadpic);
        // Backslashes in the avatar path are turned into "//", and a path without "http" is
        // treated as relative and prefixed with the site base.
        String img = bean.getPicture().replace("\\", "//");
        if (!img.contains("http")) {
            img = "https://www.site.example" + img;
        }
        holder.setImageUrl(R.id.civ_commentheadpic, img);
        mCivComUserheadpic.setOnClickListener(v -> {
            toUser(position);
        });

        mIvShowdialog = holder.fd(R.id.iv_showdialog);
        mIvShowdialog.setOnClickListener(v -> {
            // BottomDialog takes its input through static fields, so type 3, the reply id and the
            // post id must be set before show.
            BottomDialog.type = 3;
            BottomDialog.reportId = bean.getRpid();
            BottomDialog.essayId = bean.getPid();
            new BottomDialog(R.layout.dialog_reportuser, mContext).show(mActivity.getSupportFragmentManager(), "reportuser");
        });
        TextView tvReply = holder.fd(R.id.tv_reply);
        tvReply.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CommentActivity.class);
            // Opens the reply editor quoting this comment at level 1. The result comes back to
            // mActivity under request code 1.
            intent.putExtra("isquote", true);
            //被引用的人的name
            intent.putExtra("quotename", bean.getName());
            //被引用的人的content
            intent.putExtra("quotecontent", bean.getContent());
            //该评论的id
            intent.putExtra("essayid", bean.getPid());
            //被引用的人的id
            intent.putExtra("quoteid", bean.getRpid());
            //被引用的层数
            intent.putExtra("quotenum", 1);
            mActivity.startActivityForResult(intent, 1);

        });

        tvGood = holder.fd(R.id.tv_commentgoodnum);
        good = bean.getHightlight();
        if (good > 10000) {
            String abnumgood = "" + NumberUtil.getAbbreviatedNum(good,10000);
            if (abnumgood.substring(abnumgood.indexOf(".")).length() > 2) {
                tvGood.setText(String.format("%sw", abnumgood.substring(0, abnumgood.indexOf(".") + 2)));
            } else {
                tvGood.setText(String.format("%sw", abnumgood));
            }
        } else {
            tvGood.setText(String.valueOf(good));
        }


        // The like flag is a string: "false" means not yet liked and gives a grey icon; any other
        // value gives the highlighted icon and colour.
        if (bean.getZan().equals("false")) {
            Drawable drawable = mContext.getDrawable(R.mipmap.grey_good);
            tvGood.setTextColor(ColorUtils.getColor(R.color.commentNumColor));
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvGood.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getDrawable(R.mipmap.maincolorgrey_good);
            tvGood.setTextColor(ColorUtils.getColor(R.color.selectColor));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvGood.setCompoundDrawables(drawable, null, null, null);

        }
        // The like tap is delegated to the outer listener. If none is set before binding, the like
        // count gets no click handler.
        if (mListener != null) {
            tvGood.setOnClickListener(v -> mListener.onItemClick(position));
        }
        llQuotecontent = holder.fd(R.id.tv_quotecontent);
        tvReplyOne = holder.fd(R.id.tv_replyone);
        tvReplyTwo = holder.fd(R.id.tv_replytwo);
        tvReplyMore = holder.fd(R.id.tv_replymore);
        // All quote views are hidden first because of recycling, then revealed according to the
        // reply count.
        llQuotecontent.setVisibility(View.GONE);
        tvReplyOne.setVisibility(View.GONE);
        tvReplyTwo.setVisibility(View.GONE);
        tvReplyMore.setVisibility(View.GONE);
        // The reply count decides what is shown: the first quote when it is above 0, the second
        // when it is above 1, and the total line when it is above 2.
        int num = bean.getNumber();
        if (num>0) {
            String aquoteName = bean.getQuote().get(0).getName() + "：";
            // Quoted text is unescaped, and if it still holds image tags, each image segment is
            // replaced by the text "[图片]" so the preview stays single-text.
            String aquoteContent = Html.fromHtml(bean.getQuote().get(0).getContent()).toString().trim();
            if (aquoteContent.contains("<img")) {
                List<String> imgList = StringUtils.cutStringByImgTag(aquoteContent);
                aquoteContent = "";
                for (int i = 0; i < imgList.size(); i++) {
                    String img2 = imgList.get(i);
                    if (img2.contains("<img")) {
                        aquoteContent += "[图片]";
                    } else {
                        aquoteContent += img2;
                    }
                }
            }
            try {
                aquoteName = EmojiUtil.emojiRecovery(aquoteName);
                aquoteContent = EmojiUtil.emojiRecovery(aquoteContent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The name and the content get separate colours by range. For example, name "A："
            // (length 2) and content "hi" give the ranges 0–2 and 2–4.
            SpannableString ssString = new SpannableString(aquoteName + aquoteContent);
            ForegroundColorSpan foregroundImgSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor));
            ssString.setSpan(foregroundImgSpan1,0, aquoteName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );//为名字设置颜色
            ForegroundColorSpan foregroundImgSpan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.searchWordColor));
            ssString.setSpan(foregroundImgSpan2,aquoteName.length(),aquoteName.length()+aquoteContent.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );//为内容设置颜色
            tvReplyOne.setText(ssString);
            tvReplyOne.setVisibility(View.VISIBLE);

            if (num > 1) {
                String bquoteName = bean.getQuote().get(1).getName() + "：";
                String bquoteContent = Html.fromHtml(bean.getQuote().get(1).getContent()).toString().trim();
                if (bquoteContent.contains("<img")) {
                    List<String> imgList = StringUtils.cutStringByImgTag(bquoteContent);
                    bquoteContent = "";
                    for (int i = 0; i < imgList.size(); i++) {
                        String img2 = imgList.get(i);
                        if (img2.contains("<img")) {
                            bquoteContent += "[图片]";
                        } else {
                            bquoteContent += img2;
                        }
                    }
                }
                try {
                    bquoteName = EmojiUtil.emojiRecovery(bquoteName);
                    bquoteContent = EmojiUtil.emojiRecovery(bquoteContent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpannableString ssString2 = new SpannableString(bquoteName + bquoteContent);
                ForegroundColorSpan foregroundImgSpan3 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainColor));
                ssString2.setSpan(foregroundImgSpan3,0, bquoteName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                ForegroundColorSpan foregroundImgSpan4 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.searchWordColor));
                ssString2.setSpan(foregroundImgSpan4,bquoteName.length(),bquoteName.length()+bquoteContent.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                tvReplyTwo.setText(ssString2);
                tvReplyTwo.setVisibility(View.VISIBLE);
            }
            if (num > 2) {
                // For example, num 5 gives "共5条回复".
                tvReplyMore.setText(String.format("共%d条回复", num));
                tvReplyMore.setVisibility(View.VISIBLE);
            }
            llQuotecontent.setVisibility(View.VISIBLE);
            // Tapping the quote block opens all replies, like tapping the reply count.
            llQuotecontent.setOnClickListener( view -> {
                toAllComment(position);
            });

        }


    }

    /**
     * Reads the bean from mDatas by the position captured at bind time and opens that user's page
     * by uid.
     */
    private void toUser(int position) {
        Intent intent = new Intent(mContext, UserActivity.class);
        intent.putExtra("essayuserid", mDatas.get(position).getUid());
        mContext.startActivity(intent);
    }

    /**
     * Passes every field of the comment plus its position to the all-replies screen. The request
     * code 4 lets the caller map the result back to this row, for example through updateNumber or
     * updateComment.
     */
    private void toAllComment(int position) {

        MoreCommentMenu.DateBean temp = mDatas.get(position);
        Intent intent = new Intent(mContext, AllcommentActivity.class);
        intent.putExtra("replyid", temp.getRpid());
        intent.putExtra("replyusername", temp.getName());
        intent.putExtra("replyuserhead", temp.getPicture());
        intent.putExtra("replyuserid", temp.getUid());
        intent.putExtra("replycontent", temp.getContent());
        intent.putExtra("replytime", temp.getTime());
        intent.putExtra("essayid", temp.getPid());
        intent.putExtra("replygood", temp.getHightlight());
        intent.putExtra("replyclick", temp.getZan());
        intent.putExtra("replylevel", temp.getRlevel());
        intent.putExtra("position",position);
        mActivity.startActivityForResult(intent, 4);
    }

    protected void ninePicListener(NineGridTextLayout ninePicLayout) {

        ninePicLayout.setListener(new NineGridTextLayout.OnItemPictureClickListener() {

            // Long presses on grid pictures are ignored.
            @Override
            public void onLongClickListener(View view, int position, int size, String imgUrl, List<String> urlList, ImageView img) {

            }

            @Override
            public void onItemPictureClick(int position, int size, String imgUrl, List<String> urlList, ImageView img) {
                Intent intent = new Intent(mContext, ImagepreviewActivity.class);
                // The cast requires the layout to pass back an ArrayList, as the list built in
                // convert is.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);
                intent.putExtra("start_item_position", position);
                intent.putExtra("start_item_image_position", size);
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * Sets the like locally first, then sends it to the server. It acts only while the flag is
     * "false", so a second call on the same row does nothing. The sign is the MD5 of the user id,
     * the salt and the secret key joined in that order.
     */
    public void updateGoodNum(int position) {
        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        if (temp.getZan().equals("false")) {
            String id = "" + SPUtils.getUserId(mContext);
            String salt = null;
            try {
                // If reading the salt throws, salt stays null and is still concatenated into the
                // sign and the values.
                salt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String secretKey = "YOUR_SIGN_SECRET";
            String signString = id + salt + secretKey;

            String sign = StringToMD5.StringToMD5(signString);
            // The count and the flag change before the request is sent, so the row redraws at once
            // whatever the request's outcome.
            temp.setHightlight(temp.getHightlight() + 1);

            temp.setZan("ok");
            notifyItemChanged(position);
            List<String> valuelist = new ArrayList<>();
            valuelist.add("" + temp.getPid());
            valuelist.add("" + SPUtils.getUserId(mContext));
            valuelist.add("" + temp.getRpid());
            valuelist.add("" + 0);
            valuelist.add(salt + "");
            valuelist.add(sign + "");
            //毫秒变秒
            long time = TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000;
            valuelist.add(time + "");
            AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper(mContext, key, valuelist, "https://www.api.example/api/app/giveColumnLike");
            asyncTaskHelper.execute();

        }
    }

    /**
     * The same local like update as updateGoodNum, but without a network request.
     */
    public void updateNum(int position) {

        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        if (temp.getZan().equals("false")) {
            temp.setHightlight(temp.getHightlight() + 1);
            temp.setZan("ok");
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the reply count, which controls how many quote lines convert shows.
     */
    public void updateNumber(int position,int num) {
        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        temp.setNumber(num);
        notifyItemChanged(position);
    }

    /**
     * Replaces the first quote with the current user's name and the new text. set(0) needs the
     * quote list to have at least one element.
     */
    public void updateComment(int position,String comment,int num) {
        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        List<MoreCommentMenu.DateBean.QuoteBean> quoteBeanList = temp.getQuote();
        MoreCommentMenu.DateBean.QuoteBean quoteBean = new MoreCommentMenu.DateBean.QuoteBean(SPUtils.getUserName(mContext),comment);
        quoteBeanList.set(0,quoteBean);
        temp.setQuote(quoteBeanList);
        temp.setNumber(num);
        notifyItemChanged(position);
    }
    /**
     * Inserts the new quote at index 1, shifting any existing second quote back. The list must
     * already hold at least one element.
     */
    public void updateTwoComment(int position,String comment,int num) {
        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        List<MoreCommentMenu.DateBean.QuoteBean> quoteBeanList = temp.getQuote();
        MoreCommentMenu.DateBean.QuoteBean quoteBean = new MoreCommentMenu.DateBean.QuoteBean(SPUtils.getUserName(mContext),comment);
        quoteBeanList.add(1,quoteBean);
        temp.setQuote(quoteBeanList);
        temp.setNumber(num);
        notifyItemChanged(position);
    }

    /**
     * Replaces the first quote and inserts a second at index 1, both attributed to the current
     * user, then sets the count.
     */
    public void updateComment(int position,String commentone,String commenttwo,int num) {
        //更新数据
        MoreCommentMenu.DateBean temp = mDatas.get(position);
        List<MoreCommentMenu.DateBean.QuoteBean> quoteBeanList = temp.getQuote();
        MoreCommentMenu.DateBean.QuoteBean quoteBeanone = new MoreCommentMenu.DateBean.QuoteBean(SPUtils.getUserName(mContext),commentone);
        quoteBeanList.set(0,quoteBeanone);
        MoreCommentMenu.DateBean.QuoteBean quoteBeantwo = new MoreCommentMenu.DateBean.QuoteBean(SPUtils.getUserName(mContext),commenttwo);
        quoteBeanList.add(1,quoteBeantwo);
        temp.setQuote(quoteBeanList);
        temp.setNumber(num);
        notifyItemChanged(position);
    }

}
