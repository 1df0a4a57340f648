/*
 * Binds reply-notification rows. Each item shows either a post title or, when its title is empty,
 * a row of text and image views rebuilt from the comment's HTML content. That content is first
 * passed through EmojiUtil and then split around img tags by StringUtils. Each piece becomes a
 * child of the comment container, in order: emoji faces are fetched with Glide from the forum
 * host, other images become placeholder text, and plain pieces are rendered from HTML. Every row
 * also shows its reply count and time, and forwards taps to the listener registered before
 * binding.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsReplyMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NewsPostbackAdapter extends Adapter<NewsReplyMenu.DateBean> {

    private OnItemClickListener listener;
    /**
     * Reassigned on each bind, so these hold only the views of the most recently bound row.
     */
    private TextView tvTitle;
    private LinearLayout llCommentContent;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public NewsPostbackAdapter(Context context, List<NewsReplyMenu.DateBean> list, int layoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, list, layoutId, onLoadListenerHelper);
    }

    /**
     * A null title would throw at isEmpty, so items must carry a non-null title. An empty title
     * selects the comment layout.
     */
    @Override
    public void convert(CommonViewHolder holder, NewsReplyMenu.DateBean item, int position) {
        String title = item.getTitle();

        llCommentContent = holder.fd(R.id.ll_commentcontent);
        tvTitle = holder.fd(R.id.tv_newspostbacktitle);
        if(title.isEmpty()){
            // Holders are recycled, so children added by an earlier bind are cleared first.
            // Without this, a reused row would append a second copy of the content after the old
            // one.
            llCommentContent.removeAllViews();
            tvTitle.setVisibility(View.GONE);
            llCommentContent.setVisibility(View.VISIBLE);
            String commentContent = item.getContent();
            try {
                // If decoding throws, the exception is only logged and the undecoded content is
                // used, because the assignment never happens.
                commentContent = EmojiUtil.emojiRecovery(commentContent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The label is prepended before splitting, so it goes through the same piece-by-piece
            // rendering as the comment text itself.
            List<String> contentList = StringUtils.cutStringByImgTag("评论：" + commentContent);
            for(int i = 0; i < contentList.size(); i++){
                String string = contentList.get(i);
                if(string.contains("<img")){
                    //读取表情
                    String imgUrl = StringUtils.getImgSrc(contentList.get(i));
                    // Sources containing faceimg are treated as paths on the forum host and shown
                    // as vertically centred inline images. Any other image is not loaded and
                    // appears only as the [图片] text.
                    if(imgUrl.contains("faceimg")){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        Glide.with(mContext)
                                .load("https://www.forum.example" + imgUrl)
                                .into(imageView);
                        llCommentContent.addView(imageView);

                    }else {
                        //读取图片
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(mContext);
                        textView.setLayoutParams(layoutParams);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText("[图片]");
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        llCommentContent.addView(textView);
                    }
                }else{
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(mContext);
                    textView.setLayoutParams(layoutParams);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Tags and entities in the text pieces are converted to plain text and
                    // trimmed, so they never appear literally in the row.
                    textView.setText(Html.fromHtml(string).toString().trim());
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    llCommentContent.addView(textView);
                }

            }


        }else{
            // Post rows only hide the comment container. Children left from an earlier comment
            // bind stay inside it but are not visible.
            tvTitle.setVisibility(View.VISIBLE);
            llCommentContent.setVisibility(View.GONE);
            tvTitle.setText(String.format("帖子：%s", title));
        }

        holder.setText(R.id.tv_newpostbacknum, "收到" + item.getReply_number() + "条新回复");
        holder.setText(R.id.tc_newspostbacktime, item.getCreate_time());
        // The tap handler is attached only when a listener exists at bind time, and it reports the
        // position captured by this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(view -> listener.onItemClick(mRv, view, position));
        }
    }
}
