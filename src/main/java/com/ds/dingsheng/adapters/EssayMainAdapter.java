/*
 * Binds essay feed rows and handles their like, comment, share and profile actions. convert picks
 * between two row styles by the layout id given to the constructor. For rvitem_mine_issue it shows
 * the share count, the share popup and an optional video player, and for any other layout it shows
 * the post time and topic; both styles show the author, title, image grid, like count and comment
 * count. Counts above 10000 are abbreviated with a "w" suffix. The update methods change the bound
 * DateBean in mDatas and call notifyItemChanged so convert redraws the row; updateGoodNum also
 * posts the like to the server with a signed parameter list built in the order of key.
 */
package com.ds.dingsheng.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.UserActivity;
import com.ds.dingsheng.activitys.VideocontentActivity;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.helpers.QQHelper;
import com.ds.dingsheng.helpers.ThirdInstanllHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.ImageUtils;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.views.JzvdStd;
import com.ds.dingsheng.views.NineGridTextLayout;
import com.ds.dingsheng.views.TopToast;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EssayMainAdapter extends Adapter<EssayMainMenu.DateBean> {

    /**
     * Like the other view and count fields below, this is overwritten on each bind and only
     * reflects the last row drawn; click handlers rely on the position captured in their lambdas
     * instead.
     */
    private int good;
    private TextView tvGood;
    private int share;
    private TextView tvShare;
    private int comment;
    private TextView tvComment;
    private RelativeLayout rlVideo;
    private LinearLayout llMain;
    private NineGridTextLayout nineGridTextLayout;
    private TextView mTvUsername;
    private CircleImageView mCivUserheadpic;
    private OnItemClickListener listener;
    private OnItemGoodListener listenerGood;
    private FragmentActivity activity;
    /**
     * Parameter names for the like request; updateGoodNum must add its values in exactly this
     * order, id, uid, salt, sign, time.
     */
    private List<String> key = new ArrayList<>();
    /**
     * Static, so other classes can read which row's share button was tapped last; it is set only
     * after the share popup is shown.
     */
    public static int clickPosition;
    /**
     * Decides which branch of convert runs: rvitem_mine_issue or any other layout.
     */
    private int layoutId;
    /**
     * Static copy of the essay whose share button was tapped last, written before the popup opens.
     */
    public static EssayMainMenu.DateBean dateBean;

    public interface OnItemClickListener {
        /**
         * click event.
         *
         * @param position item position
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemGoodListener {
        /**
         * click event.
         *
         * @param position item position
         */
        void onItemGoodClick(int position);
    }

    public void setOnItemGoodListener(OnItemGoodListener listener) {
        this.listenerGood = listener;
    }

    public EssayMainAdapter(FragmentActivity activity,Context context, List<EssayMainMenu.DateBean> datas, int layoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, datas, layoutId, onLoadListenerHelper);
        this.activity = activity;
        this.layoutId = layoutId;
        key.add("id");
        key.add("uid");
        key.add("salt");
        key.add("sign");
        key.add("time");
    }

    @Override
    public void convert(CommonViewHolder holder, EssayMainMenu.DateBean item, int position) {
        llMain = holder.fd(R.id.ll_main);
        llMain.setVisibility(View.VISIBLE);

        String uname = item.getUname();
        try {
            // If emoji restoration throws, the raw stored name is shown instead.
            uname = EmojiUtil.emojiRecovery(uname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mTvUsername = holder.fd(R.id.tv_username);
        mTvUsername.setText(uname);
        mCivUserheadpic = holder.fd(R.id.civ_userheadpic);

        String userheadpic = item.getHead_img().replace("\\","//");
        if(!userheadpic.contains("http")) {
            userheadpic = "https://www.static-host.example" + userheadpic;
        }
        // Image loads are skipped once ActivityHelper.isSurvive reports the activity is no longer
        // alive.
        if(ActivityHelper.isSurvive(activity))
            holder.setImageUrl(R.id.civ_userheadpic,userheadpic);
        holder.setText(R.id.tv_essaytitle,item.getTitle());
        // A null image list hides the grid; a non-null list always shows it, even if it ends up
        // empty.
        if(item.getImg_url()!=null) {
            nineGridTextLayout = holder.fd(R.id.layout_nine_grid);
            nineGridTextLayout.setVisibility(View.VISIBLE);
            nineGridTextLayout.setIsShowAll(false);
            nineGridTextLayout.isFill(true);
            List<String> list = new ArrayList<>();
            for(int i=0;i<item.getImg_url().size();i++) {
                // This checks the first URL on every pass, so if the first URL is empty the loop
                // stops at once and the grid gets an empty list; otherwise every URL is kept and
                // relative ones get the host prefix.
                if(!item.getImg_url().get(0).isEmpty()) {
                    if(item.getImg_url().get(i).contains("http")) {
                        list.add(item.getImg_url().get(i));
                    } else {
                        list.add("https://www.static-host.example"+item.getImg_url().get(i));
                    }
                } else break;
            }
            nineGridTextLayout.setUrlList(list);
            ninePicListener(nineGridTextLayout);
        } else {
            holder.fd(R.id.layout_nine_grid).setVisibility(View.GONE);
        }

        mTvUsername.setOnClickListener(v -> {
            toUser(position);
        });
        mCivUserheadpic.setOnClickListener(v -> {
            toUser(position);
        });

        //设置点赞数量
        tvGood = holder.fd(R.id.good_num);
        // The like count is read from the highlight field.
        good = item.getHightlight();
        if (good > 10000) {
            String goodNum_10000 = NumberUtil.getAbbreviatedNum(good, 10000) + "";
            // The abbreviated value is turned into a string; if it has more than one digit after
            // the point it is cut to one, so a string "1.234" shows as "1.2w", while "1.5" shows
            // as "1.5w".
            if (goodNum_10000.substring(goodNum_10000.indexOf(".")).length() > 2) {
                tvGood.setText(String.format("%sw", goodNum_10000.substring(0, goodNum_10000.indexOf(".") + 2)));
            } else {
                tvGood.setText(String.format("%sw", goodNum_10000));
            }
        } else {
            tvGood.setText(String.valueOf(good));
        }
        Drawable topGood = null;
        boolean isNight = SPUtils.getNight(mContext);
        // Only this layout uses night mode, the share count, the share popup and the video player.
        if(layoutId == R.layout.rvitem_mine_issue) {
            // "false" means not yet liked; any other value counts as liked, and updateGoodNum sets
            // "ok".
            if(item.getZan().equals("false")) {
                if(isNight) {
                    topGood = mContext.getDrawable(R.mipmap.white_good);
                }else{
                    topGood = mContext.getDrawable(R.mipmap.main_good);
                }
                tvGood.setTextColor(ColorUtils.getColor(R.color.commentNumColor));;
            } else {
                topGood = mContext.getDrawable(R.mipmap.maingood_select);
                tvGood.setTextColor(ColorUtils.getColor(R.color.selectColor));
            }

            tvShare = holder.fd(R.id.relay_num);

            share = item.getForwarding();
            if (share > 10000) {
                String shareNum_10000 = NumberUtil.getAbbreviatedNum(share, 10000) + "";
                if (shareNum_10000.substring(shareNum_10000.indexOf(".")).length() > 2) {
                    tvShare.setText(String.format("%sw", shareNum_10000.substring(0, shareNum_10000.indexOf(".") + 2)));
                } else {
                    tvShare.setText(String.format("%sw", shareNum_10000));
                }
            } else {
                tvShare.setText(String.valueOf(share));
            }
            // Sharing needs a logged-in user. The tap stores the essay id in
            // ThirdLoginHelper.essayId, starts GetUrlHelper to obtain the share link and records
            // dateBean and clickPosition. It then opens the popup.
            tvShare.setOnClickListener(v -> {
                if(SPUtils.isLoginUser(mContext)) {
                    ThirdLoginHelper.essayId = mDatas.get(position).getId();
                    GetUrlHelper getUrlHelper = new GetUrlHelper(ThirdLoginHelper.essayId);
                    getUrlHelper.execute();
                    dateBean = mDatas.get(position);
                    showShare(activity,v,mDatas.get(position),R.layout.pop_share,position);
                    clickPosition = position;
                }else {
                    unLogin();
                }
            });

            // A non-null video URL shows the player, prefixes a relative video or poster URL with
            // the host and loads the poster into the player's posterImageView through Glide.
            if (item.getVideo_url() != null) {
                rlVideo = holder.fd(R.id.rl_video);
                rlVideo.setVisibility(View.VISIBLE);
                JzvdStd jzvdStd = holder.fd(R.id.jzvd_video);
                jzvdStd.setVisibility(View.VISIBLE);

                String videoUrl = item.getVideo_url();
                if(!videoUrl.contains("http")) {
                    videoUrl = "https://www.static-host.example" + videoUrl;
                }
                holder.setJzvdUrl(R.id.jzvd_video,videoUrl);
                String imageUrl = item.getVideo_img();
                if(!imageUrl.contains("http")) {
                    imageUrl = "https://www.static-host.example" + imageUrl;
                }
                if(ActivityHelper.isSurvive(activity))
                    Glide.with(mContext).load(imageUrl).into(jzvdStd.posterImageView);
            } else {
                holder.fd(R.id.rl_video).setVisibility(View.GONE);
            }
        } else {
            // Other layouts use grey like icons and show post time and topic instead of share and
            // video.
            if(item.getZan().equals("false")) {
                topGood = mContext.getDrawable(R.mipmap.grey_good);
                tvGood.setTextColor(ColorUtils.getColor(R.color.accountsetupWord));
            } else {
                topGood = mContext.getDrawable(R.mipmap.maincolorgrey_good);
                tvGood.setTextColor(ColorUtils.getColor(R.color.selectColor));
            }

            holder.setText(R.id.tv_postingtime,item.getCreate_time());
            holder.setText(R.id.tv_postingtopics,item.getTopic());
        }

        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set to
        // its intrinsic size first; every branch above assigns topGood.
        topGood.setBounds(0, 0, topGood.getMinimumWidth(), topGood.getMinimumHeight());
        tvGood.setCompoundDrawables(topGood, null, null, null);
        //设置点赞
        if (listenerGood != null) {
            //设置条目点击事件
            tvGood.setOnClickListener(view -> listenerGood.onItemGoodClick(position));
        }

        //设置评论数量
        tvComment = holder.fd(R.id.comment_num);
        comment = item.getTotal();
        if (comment > 10000) {
            String commentNum_10000 = NumberUtil.getAbbreviatedNum(comment, 10000) + "";
            if (commentNum_10000.substring(commentNum_10000.indexOf(".")).length() > 2) {
                tvComment.setText(String.format("%sw", commentNum_10000.substring(0, commentNum_10000.indexOf(".") + 2)));
            } else {
                tvComment.setText(String.format("%sw", commentNum_10000));
            }
        } else {
            tvComment.setText(String.valueOf(comment));
        }
        //跳转评论
        tvComment.setOnClickListener(v -> {
            // Opening comments needs a logged-in user; a video essay opens VideocontentActivity
            // with its video URL, and any other essay opens EssaycontentActivity, both with the
            // essay id and row position.
            if(SPUtils.isLoginUser(mContext)) {
                EssayMainMenu.DateBean dateBean = mDatas.get(position);
                Intent intent = null;
                if(item.getVideo_url() != null){
                    intent = new Intent(mContext,VideocontentActivity.class);
                    intent.putExtra("videourl",dateBean.getVideo_url());
                } else {
                    intent = new Intent(mContext,EssaycontentActivity.class);
                }
                intent.putExtra("isgone","gone");
                intent.putExtra("essayid",dateBean.getId());
                intent.putExtra("position",position);
                mContext.startActivity(intent);
            }else {
                unLogin();
            }


        });

        //整个Item
        //设置Item点击的回调
        if (listener != null) {
            //设置条目点击事件
            holder.itemView.setOnClickListener(view -> listener.onItemClick(position));
        }
    }

    /**
     * Opens the author's profile screen using the uid of the row at the given position.
     */
    private void toUser(int position) {
        Intent intentUser = new Intent(mContext, UserActivity.class);
        intentUser.putExtra("essayuserid",mDatas.get(position).getUid());
        mContext.startActivity(intentUser);
    }

    /**
     * Marks the row as liked and sends the like to the server; a row already liked is left
     * unchanged, so repeated taps send only one request.
     */
    public void updateGoodNum(int position) {
        EssayMainMenu.DateBean item = mDatas.get(position);
        if (item.getZan().equals("false")) {
            int userid = SPUtils.getUserId(mContext);
            String usersalt = null;
            try {
                // If reading the salt fails it stays null, and the concatenations below then carry
                // the text "null".
                usersalt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature is the MD5 of the user id, the salt and a fixed suffix string,
            // concatenated in that order.
            String sign = StringToMD5.StringToMD5(userid + usersalt + "SIGN_SECRET_PLACEHOLDER");
            // The count and flag are changed and the row redrawn before the request is sent, so
            // the screen does not wait for the server.
            item.setHightlight(item.getHightlight() + 1);
            item.setZan("ok");

            notifyItemChanged(position);
            List<String> values = new ArrayList<>();
            values.add(item.getId() + "");
            values.add(userid + "");
            values.add(usersalt + "");
            values.add(sign + "");
            // The timestamp is in whole seconds: the current milliseconds divided by 1000.
            values.add(TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000 + "");
            // AsyncTaskHelper gets key and values as parallel lists, so each value pairs with the
            // name at the same index.
            AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper(mContext, key, values, "https://www.api-host.example/api/app/giveLike");
            asyncTaskHelper.execute();
        }
    }

    public void updateCommentNum(int position, int totalnum) {
        mDatas.get(position).setTotal(totalnum);
        notifyItemChanged(position);
    }

    public void updateShareNum(int position, int sharenum) {
        mDatas.get(position).setForwarding(sharenum);
        notifyItemChanged(position);
    }

    /**
     * num_good becomes the zan flag string, so the convention of "false" for not liked applies to
     * it too.
     */
    public void updateNum(int position,String num_good, int num_goods, int num_comment, int num_share) {
        EssayMainMenu.DateBean item = mDatas.get(position);
        item.setHightlight(num_goods);
        item.setTotal(num_comment);
        item.setZan(num_good);
        item.setForwarding(num_share);

        notifyItemChanged(position);
    }

    /**
     * Shows a share popup below the tapped view with WeChat, QQ and Weibo buttons. Each button
     * checks that its client is installed, sends a page pointing at GetUrlHelper.url, closes the
     * popup and raises the local share count by one through updateShareNum.
     */
    private void showShare(Activity activity , View view, EssayMainMenu.DateBean item, int layoutId,final int pos){

        //得到视图
        View contentView= LayoutInflater.from(activity).inflate(layoutId,null);
        ImageView mSharewechat = contentView.findViewById(R.id.iv_sharewechat);
        ImageView mShareqq = contentView.findViewById(R.id.iv_shareqq);
        ImageView mSharesina = contentView.findViewById(R.id.iv_sharesina);
        //新建popupwindow
        PopupWindow mPopupWindow = new PopupWindow(contentView,WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The popup opens below the anchor, shifted 80 px left and 10 px down, and the activity
        // window is dimmed while it is open.
        mPopupWindow.showAsDropDown(view,-80,10);
        darkenBg(activity,0.8f);
        mSharewechat.setOnClickListener(v -> {
            if(ThirdInstanllHelper.isWeixinAvailable(mContext)) {
                ThirdLoginHelper.initWeChatSDK(activity);
                ThirdLoginHelper.wxapi.openWXApp();

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = GetUrlHelper.url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "鼎生社区";
                msg.description = item.getTitle();

                // A logo thumbnail, scaled to 80 by 80, is only attached on API 24 and above.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo);
                    Bitmap bmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                    msg.thumbData = ImageUtils.bmpToByteArray(bmp, true);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.transaction ="text";
                req.scene = SendMessageToWX.Req.WXSceneSession;
                ThirdLoginHelper.wxapi.sendReq(req);
                mPopupWindow.dismiss();
                // The count is raised locally from the item's current value; the redraw comes from
                // updateShareNum's notifyItemChanged.
                updateShareNum(pos,item.getForwarding()+1);
            }else{
                TopToast.initTopToast(mContext,"手机未安装微信客户端");
            }


        });

        mShareqq.setOnClickListener(v -> {
            if(ThirdInstanllHelper.isQQClientAvailable(mContext)) {
                ThirdLoginHelper.initQqSDK(activity);
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "鼎生社区");
                params.putString("summary", item.getTitle());
                //分享跳转URL
                params.putString("targetUrl", GetUrlHelper.url);
                //分享图片URL
                params.putString("imageUrl", "https://img.static-host.example/appimg/20200422181249_yyw0.jpg");
                //应用名称
                params.putString("appName",  "鼎生社区");

                ThirdLoginHelper.tencent.shareToQQ(activity,params,new QQHelper.BaseUiListener());
                mPopupWindow.dismiss();
                updateShareNum(pos,item.getForwarding()+1);
            }else{
                TopToast.initTopToast(mContext,"手机未安装QQ客户端");
            }

        });

        mSharesina.setOnClickListener(v -> {
            if(ThirdInstanllHelper.isWeiboAvailable(mContext)) {
                ThirdLoginHelper.initSINASDK(activity);
                ThirdLoginHelper.wbapi.setLoggerEnable(true);
                WeiboMultiMessage mMultiMessage = new WeiboMultiMessage();
                //初始化从第三方到微博的消息请求
                WebpageObject mediaObject = new WebpageObject();
                // Each Weibo share gets a new random identifier for its media object.
                mediaObject.identify = UUID.randomUUID().toString();
                //显示在微博多媒体卡片标题
                mediaObject.title = "鼎生社区";
                //显示在微博多媒体卡片描述
                mediaObject.description = item.getTitle();
                //设置Bitmap类型的图片到网页对象里
                Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo);
                //设置缩略图
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The logo is compressed to JPEG at quality 85 to form the card thumbnail.
                thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
                mediaObject.thumbData = output.toByteArray();

                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaObject.actionUrl = GetUrlHelper.url;
                mediaObject.defaultText = "分享网页";

                mMultiMessage.mediaObject = mediaObject;
                // The context is cast to Activity here, so this adapter must be built with an
                // Activity as its context.
                ThirdLoginHelper.wbapi.shareMessage((Activity) mContext, mMultiMessage, true);
                mPopupWindow.dismiss();
                updateShareNum(pos,item.getForwarding()+1);
            }else{
                TopToast.initTopToast(mContext,"手机未安装微博客户端");
            }

        });
        // Dismissing the popup, by a share or by touching outside, sets the window alpha back to
        // 1.0.
        popupWindowDismiss(activity,mPopupWindow);
    }

    /**
     * Sets the activity window's alpha and turns on FLAG_DIM_BEHIND; 0.8 dims the screen behind
     * the popup and 1.0 restores it.
     */
    private static void darkenBg(Activity act, Float bgcolor) {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = bgcolor;
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        act.getWindow().setAttributes(lp);
    }

    private static void popupWindowDismiss(Activity act,PopupWindow popupWindow){
        popupWindow.setOnDismissListener(() -> darkenBg(act,1.0f));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }
}
