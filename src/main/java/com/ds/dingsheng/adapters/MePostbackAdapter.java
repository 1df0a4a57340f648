/*
 * Binds each of the user's own replies to a list row. The reply body is split around image tags
 * into inline text and sticker views, and its other pictures go to a nine-grid. The row also gets
 * the reply count, the post title and an optional quoted parent reply. convert runs on recycled
 * holders, so each view it touches is reset first (children removed, grid and quote hidden) before
 * it is filled. The quote fields are instance state rewritten on every bind and only meaningful
 * during that call.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.MyPostBackMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.NineGridTextLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** 我发表的评论 */
public class MePostbackAdapter extends Adapter<MyPostBackMenu.ReplyBean> {
    /**
     * Shared by all rows and rewritten by every convert call; it holds the quote view of the row
     * currently being bound.
     */
    private TextView mTvQuotecontent;
    private String mQuoteContent;
    /**
     * Length of the quoted name plus one for the full-width colon, marking where the name colour
     * ends and the content colour starts.
     */
    private int mQuoteNameLength;
    LinearLayout llCommentContent;

    private OnItemClickListener mListener;

    private List<String> key = new ArrayList<>();

    public MePostbackAdapter(
            final Context context,
            final List<MyPostBackMenu.ReplyBean> datas,
            final int layoutResId,
            final OnLoadListenerHelper helper) {
        super(context, datas, layoutResId, helper);

        key.add("id");
        key.add("uid");
        key.add("reply");
        key.add("level");
    }

    /**
     * convert attaches the row click handler only when a listener is present, so rows bound before
     * this call get none until they are rebound.
     */
    public void setOnItemClickListener(MePostbackAdapter.OnItemClickListener lis) {
        this.mListener = lis;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    @Override
    public void convert(final CommonViewHolder holder, final MyPostBackMenu.ReplyBean data, final int position) {

        List<String> urlList = new ArrayList<>();
        llCommentContent = holder.fd(R.id.ll_commentcontent);
        // The holder may come from another row, so the text and image views added for that row are
        // dropped before the new content is built.
        llCommentContent.removeAllViews();
        String content = data.getContent();
        if (content != null) {
            try {
                // If decoding fails, the stack trace is printed and the undecoded text is used
                // unchanged.
                content = EmojiUtil.emojiRecovery(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Pieces containing "<img" become images and all other pieces become text views, kept
            // in their original order.
            List<String> items = StringUtils.cutStringByImgTag(content);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).contains("<img")) {
                    String src = StringUtils.getImgSrc(items.get(i));
                    // Sources containing "faceimg" are inline stickers: they are loaded into a
                    // centred ImageView in the text flow, with the media host prefixed, and kept
                    // out of the nine-grid.
                    if (src.contains("faceimg")) {
                        LinearLayout.LayoutParams itemLp =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLp.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(itemLp);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        Glide.with(mContext).load("https://www.media.example" + src).into(imageView);
                        llCommentContent.addView(imageView);
                    } else if (src.contains("http")) {
                        urlList.add(src);
                    } else {
                        urlList.add("https://www.media.example" + src);
                    }
                } else {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(mContext);
                    textView.setLayoutParams(layoutParams);
                    // Html.fromHtml strips leftover markup, and trim removes whitespace left
                    // around the cut-out image tags.
                    textView.setText(Html.fromHtml(items.get(i)).toString().trim());
                    textView.setTextColor(Color.parseColor("#333333"));
                    llCommentContent.addView(textView);
                }
            }
        }

        // Hidden up front so a recycled row never shows the previous reply's pictures; it is shown
        // only when at least one image was collected and the first entry is non-empty.
        holder.fd(R.id.layout_nine_grid).setVisibility(View.GONE);
        if (!urlList.isEmpty()) {
            if (!urlList.get(0).isEmpty()) {
                NineGridTextLayout nineGridTextLayout = holder.fd(R.id.layout_nine_grid);
                nineGridTextLayout.setVisibility(View.VISIBLE);
                nineGridTextLayout.setIsShowAll(false);
                nineGridTextLayout.isFill(true);
                nineGridTextLayout.setUrlList(urlList);
                ninePicListener(nineGridTextLayout);
            }
        }

        // Only the first ten characters of the time string are shown.
        holder.setText(R.id.tv_commenttime, data.getTime().substring(0, 10));
        TextView tvCommentNum = holder.fd(R.id.tv_commentnum);
        int comment = data.getTotal();
        // Counts above 10000 are abbreviated: the abbreviated value's text is cut to one digit
        // after its decimal point and given a "w". If it prints as "1.2345", afterPoint is ".2345"
        // (length 5), so the row shows "1.2w"; "1.5" gives afterPoint ".5" (length 2) and shows
        // "1.5w". Exactly 10000 is shown in full.
        if (comment > 10000) {
            String str = "" + NumberUtil.getAbbreviatedNum(comment, 10000);
            String afterPoint = str.substring(str.indexOf("."));
            if (afterPoint.length() > 2) {
                tvCommentNum.setText(str.substring(0, str.indexOf(".") + 2) + "w");
            } else {
                tvCommentNum.setText(str + "w");
            }
        } else {
            tvCommentNum.setText(comment + "");
        }

        holder.setText(R.id.tv_postbacktitle, "帖子：" + data.getTitle());
        TextView tvGoodNum = holder.fd(R.id.tv_commentgoodnum);
        tvGoodNum.setVisibility(View.GONE);
        mTvQuotecontent = holder.fd(R.id.tv_quotecontent);
        // Level 0 means the reply quotes nothing, so the quote box is hidden; any other level
        // shows it.
        if (data.getLevel() == 0) {
            mTvQuotecontent.setVisibility(View.GONE);
        } else {
            mTvQuotecontent.setVisibility(View.VISIBLE);
            String quote_name = data.getQuote_name();
            String quote_content = data.getQuote_content();
            // Images in the quoted content become the placeholder "[图片]" while text pieces are
            // kept; content without "<img" skips this rewrite.
            if (quote_content.contains("<img")) {
                quote_content = "";
                List<String> quote2 = StringUtils.cutStringByImgTag(data.getQuote_content());
                for (int i = 0; i < quote2.size(); i++) {
                    if (quote2.get(i).contains("<img")) {
                        quote_content += "[图片]";
                    } else {
                        quote_content += quote2.get(i);
                    }
                }
            }
            try {
                quote_name = EmojiUtil.emojiRecovery(quote_name);
                mQuoteContent = quote_name + "："
                        + EmojiUtil.emojiRecovery(Html.fromHtml(quote_content).toString().trim());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Measured on the emoji-recovered name, so it matches the text inside mQuoteContent.
            // For the name "Ann" the value is 4, and the first span covers "Ann：", indices 0 to 4.
            mQuoteNameLength = quote_name.length() + 1; // 长度就单独设置颜色
            Spannable spannable4 = new SpannableString(mQuoteContent);
            spannable4.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.mainNoColor)),
                    0,
                    mQuoteNameLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 昵称
            spannable4.setSpan(
                    new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.quoteUserColor)),
                    mQuoteNameLength,
                    mQuoteContent.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 内容
            mTvQuotecontent.setText(spannable4);

            // The quote view's background must be a GradientDrawable or this cast throws; its fill
            // colour is reset on each bind.
            GradientDrawable drawable = (GradientDrawable) mTvQuotecontent.getBackground();
            drawable.setColor(ContextCompat.getColor(this.mContext, R.color.postbackBg));
        }
        if (mListener != null) {
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is fixed at bind time and passed along with the adapter's
                            // RecyclerView.
                            mListener.onItemClick(mRv, v, position);
                        }
                    });
        }
    }

    /**
     * Stores a new reply count and rebinds the row, so the abbreviation rule above runs again on
     * the new number.
     */
    public void updateNum(int position, int comment) {
        mDatas.get(position).setTotal(comment);
        notifyItemChanged(position);
    }
}
