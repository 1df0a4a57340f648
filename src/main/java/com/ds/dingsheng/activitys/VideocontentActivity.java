/*
 * Shows one video post: it plays the video, loads the post's author, title, counters and mixed
 * text-and-image body, and pages through its comments beneath. Two background tasks feed the
 * screen: getData posts the post id and the viewer id once, fills the header and body, and starts
 * the first comment request only if the post has replies; getComment posts the same ids plus the
 * page counter `number` and appends each page to the adapter's list. The comment order flag
 * isClick decides which endpoint every later refresh or load-more uses. Share buttons for QQ,
 * WeChat and Weibo read the static link in GetUrlHelper.url, and static fields on BottomDialog and
 * ThirdLoginHelper carry this post's id and title to shared dialogs. Results from other screens
 * update the comment rows and share counts, and on back the like, comment, share and collect state
 * goes back to the caller.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.CommentAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.GetUrlHelper;
import com.ds.dingsheng.helpers.QQHelper;
import com.ds.dingsheng.helpers.ThirdInstanllHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.menus.EssayContentMenu;
import com.ds.dingsheng.menus.MoreCommentMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FullyLinearLayoutManager;
import com.ds.dingsheng.utils.ImageUtils;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.JzvdStd;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.ScrollView;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as the click handler for every tappable view here and as the BottomDialog listener that
 * learns when the post was edited or collected.
 */
public class VideocontentActivity extends BaseActivity implements View.OnClickListener, BottomDialog.DoneListener, BottomDialog.collectListener {

    private CircleImageView mCivVideoUserHead;
    private JzvdStd mJzvdContent;  //视频内容
    private TextView mTvVideoUserName;  //视频用户名
    private TextView tvTime;  //视频历史
    private TextView tvReadNum;  //视频播放量
    private TextView mTvVideoTitle; //视频标题
    private int id, essayUserId;  //帖子id，发表帖子用户id
    private Intent it;
    /**
     * Index of this post in the calling list; it is only passed back in onBackPressed so the
     * caller can update the right row.
     */
    private int position;
    private ImageView mIvIsopen; //视频展开按钮
    /**
     * True means the body is collapsed: the first tap on the toggle hides llEssayContent and sets
     * this, the next tap shows it again and clears it.
     */
    private boolean isOpen;
    private RecyclerView mRvComment;
    private CommentAdapter adapter;
    private List<MoreCommentMenu.DateBean> replyBeanList;


    private ScrollView scrollView;
    private LinearLayout llTop;
    private RelativeLayout rlComment;
    private RelativeLayout rlInside;
    private LinearLayout llChange;
    private RelativeLayout rlTopComment;
    private ImageView ivOldComment;
    private TextView tvReplyTime;
    /**
     * Comment order flag read by commentUrl; starts false, so the first comment load uses the
     * time-ordered endpoint.
     */
    private boolean isClick;
    /**
     * Zero-based page index sent with each comment request; it grows by one after each non-empty
     * page and goes back to 0 whenever the list is cleared.
     */
    private int number = 0;

    public Dialog dialog;
    private TextView tvShowMore;
    /**
     * Set by getComment when the server reports no further page; the scroll listener reads it to
     * decide whether the load-more text shows at the bottom.
     */
    private boolean isEnd;

    /**
     * Full-size URLs of the body images in the order they appear, handed whole to the image
     * preview screen.
     */
    private List<String> urlList;
    private LinearLayout llEssayContent;
    private String essayTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircleImageView civVideoqq;
    private CircleImageView civVideowechat;
    private CircleImageView civVideosina;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_videocontent;
    }

    @Override
    protected void initView() {
        // comment is static, so it would keep the previous post's count across instances without
        // this reset.
        comment = 0;
        BaseActivity.isGood = 3;
        BottomDialog.essayOrVideo = false;
        it = getIntent();
        // Defaults to 0 when the caller sends no position.
        position = it.getIntExtra("position", 0);  //帖子位置

        urlList = new ArrayList<>();

        //初始化第三方
        ThirdLoginHelper.initQqSDK(this);
        ThirdLoginHelper.initWeChatSDK(this);

        changeBg(R.id.civ_videoqq, R.color.whiteqqBg);
        changeBg(R.id.civ_videowechat, R.color.whiteWechatBg);
        changeBg(R.id.civ_videosina, R.color.whiteSinaBg);
        civVideoqq = fd(R.id.civ_videoqq);
        civVideowechat = fd(R.id.civ_videowechat);
        civVideosina = fd(R.id.civ_videosina);
        civVideoqq.setOnClickListener(this);
        civVideowechat.setOnClickListener(this);
        civVideosina.setOnClickListener(this);

        scrollView = fd(R.id.scroll_comment);
        llTop = fd(R.id.ll_top);
        rlComment = fd(R.id.rl_comment);
        rlInside = fd(R.id.rl_inside);
        rlTopComment = fd(R.id.rl_topcomment);

        llEssayContent = fd(R.id.ll_essaycontent);
        swipeRefreshLayout = fd(R.id.swipe_essay);
        swipeRefreshLayout.setColorSchemeResources(R.color.mainColor,
                R.color.selectBlue, R.color.selectBotBlue);
        // A pull-to-refresh restarts paging at page 0 with the current sort order; the list is
        // emptied and the adapter told first, so stale rows do not stay on screen while the
        // request runs.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            number = 0;
            replyBeanList.clear();
            adapter.notifyDataSetChanged();
            new getComment(commentUrl()).execute();

        });

        mTvVideoUserName = fd(R.id.tv_videousername);
        mTvVideoUserName.setOnClickListener(this);
        mTvVideoTitle = fd(R.id.tv_videocontenttitle);
        tvTime = fd(R.id.tv_videotime);
        tvReadNum = fd(R.id.tv_videoreadnum);
        mCivVideoUserHead = fd(R.id.civ_videouserheadpic);
        mCivVideoUserHead.setOnClickListener(this);
        mJzvdContent = fd(R.id.jzvd_contentvideo);

        //视频播放地址
        String stringExtra = it.getStringExtra("videourl");
        // Any URL that lacks "http" is treated as a server-relative path; for example "/v/a.mp4"
        // becomes the media host followed by "/v/a.mp4".
        if (!stringExtra.contains("http")) {
            //如果未返回完整的视频地址，就拼接
            stringExtra = "https://media.community.example" + stringExtra;
        }
        mJzvdContent.setUp(stringExtra, "", Jzvd.SCREEN_NORMAL);
        mIvIsopen = fd(R.id.iv_isopen);
        mIvIsopen.setOnClickListener(this);
        id = it.getIntExtra("essayid", 0);
        //帖子id跟举报id
        ThirdLoginHelper.essayId = id;
        BottomDialog.essayId = id;
        BottomDialog.reportId = id;


        // Runs in the background and fills the header and body in onPostExecute; the comment list
        // is only requested from there, once the reply count is known.
        new getData().execute();
        ImageView ivLeft = fd(R.id.iv_left);
        ivLeft.setOnClickListener(this);

        tvShowMore = fd(R.id.tv_showmore);
        tvShowMore.setOnClickListener(this);

        // initRv creates replyBeanList and the adapter, which the refresh listener above and both
        // tasks rely on.
        initRv();


    }


    @Override
    public void onBackPressed() {
        //把结果返回给上一页
        it = new Intent();
        it.putExtra("videooressay", "video");
        it.putExtra("good", isGood);
        it.putExtra("position", position);
        it.putExtra("comment", comment);
        it.putExtra("share", share);
        // collect stays empty unless collectDoneFromDialog received true, so the caller gets no
        // collect extra when nothing was collected.
        if (!collect.isEmpty()) it.putExtra("collect", collect);
        // Result code 1 with "videooressay" set to "video" lets the caller tell this screen's
        // result apart from an essay screen's.
        setResult(1, it);
        finish();
    }

    //初始化评论
    private void initRv() {
        replyBeanList = new ArrayList<>();
        mRvComment = fd(R.id.rv_essaycomment);
        // The adapter holds a reference to replyBeanList, so the tasks change this same list and
        // then call notifyDataSetChanged rather than handing over a new list.
        adapter = new CommentAdapter(this, this, replyBeanList, R.layout.rvitem_essaycomment, R.id.rv_essaycomment);
        // A tap on a comment row only updates that row's like count through the adapter.
        adapter.setOnItemClickListener(pos -> adapter.updateGoodNum(pos));
        adapter.setHasStableIds(true);
        mRvComment.setHasFixedSize(true);
        mRvComment.setNestedScrollingEnabled(false);
        // Nested scrolling starts off so the outer ScrollView drives scrolling while the comment
        // block sits inside the page.
        mRvComment.setLayoutManager(new FullyLinearLayoutManager(this,false));
        mRvComment.setAdapter(adapter);
        ((SimpleItemAnimator)mRvComment.getItemAnimator()).setSupportsChangeAnimations(false);

        //显示帖子评论部分
        scrollView.setScrollChangeListener((view, x, y, oldx, oldy) -> {
            // Once the page has scrolled past the post header, the comment block moves into the
            // pinned container at the top and the list scrolls on its own; scrolling back above
            // the header puts it back inline.
            if (y >= llTop.getHeight()) {
                // The parent check keeps the move to one time per crossing; adding a view that
                // still has a parent throws IllegalStateException, and the listener fires on every
                // scroll step.
                if (rlComment.getParent() != rlTopComment) {
                    rlInside.removeView(rlComment);
                    rlTopComment.addView(rlComment);
                    rlTopComment.setVisibility(View.VISIBLE);
                    mRvComment.setNestedScrollingEnabled(true);
                }
            } else {
                if (rlComment.getParent() != rlInside) {
                    rlTopComment.removeView(rlComment);
                    rlTopComment.setVisibility(View.GONE);
                    rlInside.addView(rlComment);
                    mRvComment.setNestedScrollingEnabled(false);
                }
            }
            // The scroll offset equals content height minus viewport height only at the very
            // bottom; for example content 3000 and viewport 1800 meets at y 1200.
            if (y == view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) {
                //滑动到底部，根据isEnd判断【显示加载】还是【没有更多】
                if (isEnd) {
                    tvShowMore.setVisibility(View.GONE);
                } else {
                    tvShowMore.setVisibility(View.VISIBLE);
                }
            }

        });


        llChange = fd(R.id.ll_change);
        tvReplyTime = fd(R.id.tv_replytime);
        ivOldComment = fd(R.id.iv_showearliertime);
        llChange.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_videoqq:
                //视频分享到qq好友，窗口跳转显示，获取分享链接
                new GetUrlHelper(id).execute();
                // Every share path needs a logged-in user; otherwise unLogin is called instead.
                if (SPUtils.isLoginUser(this)) {
                    if (ThirdInstanllHelper.isQQClientAvailable(this)) {
                        final Bundle params = new Bundle();
                        // A req_type of 1 is what the existing comment calls the picture-and-text
                        // type; the title, summary, target link, image and app name fill that
                        // share card.
                        params.putInt("req_type", 1); //图文类型
                        params.putString("title", "示例社区");
                        params.putString("summary", essayTitle);  //视频标题
                        params.putString("targetUrl", GetUrlHelper.url);  //视频url
                        params.putString("imageUrl", "https://img.community.example/appimg/20200422181249_yyw0.jpg");
                        params.putString("appName", "示例社区");  //app名称
                        ThirdLoginHelper.tencent.shareToQQ(VideocontentActivity.this, params, new QQHelper.BaseUiListener());
                    } else {
                        TopToast.initTopToast(this, "手机未安装QQ客户端");
                    }
                } else {
                    unLogin();
                }
                break;
            case R.id.civ_videowechat:
                //视频分享到微信好友，窗口跳转显示，获取分享链接
                new GetUrlHelper(id).execute();
                if (SPUtils.isLoginUser(this)) {
                    if (ThirdInstanllHelper.isWeixinAvailable(this)) {
                        ThirdLoginHelper.wxapi.openWXApp();//跳转到微信
                        WXWebpageObject wxWebpageObject = new WXWebpageObject();
                        wxWebpageObject.webpageUrl = GetUrlHelper.url;
                        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                        wxMediaMessage.title = "示例社区";
                        wxMediaMessage.description = essayTitle;  //帖子标题
                        // The thumbnail is only attached on Android N and above; on older versions
                        // the WeChat message goes out without one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                            // The app logo is scaled to an 80 by 80 bitmap before it is turned
                            // into thumbnail bytes.
                            Bitmap bmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
                            wxMediaMessage.thumbData = ImageUtils.bmpToByteArray(bmp, true);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = wxMediaMessage;
                        req.transaction = "text";
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        ThirdLoginHelper.wxapi.sendReq(req);
                    } else {
                        TopToast.initTopToast(this, "手机未安装微信客户端");
                    }
                } else {
                    unLogin();
                }
                break;
            case R.id.civ_videosina:
                //视频分享到微博
                if (SPUtils.isLoginUser(this)) {
                    if (ThirdInstanllHelper.isWeiboAvailable(this)) {
                        ThirdLoginHelper.initSINASDK(this);
                        ThirdLoginHelper.wbapi.setLoggerEnable(true);
                        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                        WebpageObject mediaObject = new WebpageObject();
                        // A random UUID gives each Weibo share object its own identify value.
                        mediaObject.identify = UUID.randomUUID().toString();
                        mediaObject.title = "示例社区";
                        mediaObject.description = essayTitle;
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // The logo is compressed as JPEG at quality 85 into memory and its bytes
                        // become the thumbnail; a failure when closing the stream is only logged.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                        byte[] bitmapByte = output.toByteArray();
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaObject.thumbData = bitmapByte;
                        mediaObject.actionUrl = GetUrlHelper.url;
                        mediaObject.defaultText = "分享网页";
                        weiboMultiMessage.mediaObject = mediaObject;
                        ThirdLoginHelper.wbapi.shareMessage(this, weiboMultiMessage, true);
                    } else {
                        TopToast.initTopToast(this, "手机未安装微博客户端");
                    }
                } else {
                    unLogin();
                }
                break;


            case R.id.tv_showmore:
                // Loads the next page with the current sort order; number already points past the
                // last page loaded.
                new getComment(commentUrl()).execute();
                break;
            case R.id.tv_videousername:
            case R.id.civ_videouserheadpic:
                Intent itPerson = new Intent(this, UserActivity.class);
                itPerson.putExtra("essayuserid", essayUserId);
                startActivity(itPerson);
                break;
            case R.id.iv_isopen:
                if (!isOpen) {
                    //收起内容
                    llEssayContent.setVisibility(View.GONE);

                    mIvIsopen.setImageDrawable(getResources().getDrawable(R.mipmap.packdown));
                    isOpen = true;
                } else {
                    //打开内容
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(300);
                    llEssayContent.startAnimation(animation);
                    llEssayContent.setVisibility(View.VISIBLE);
                    mIvIsopen.setImageDrawable(getResources().getDrawable(R.mipmap.packup));
                    isOpen = false;
                }

                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.ll_change:
                // The tap flips isClick and loads the endpoint that matches the new value, so
                // later refresh and load-more requests through commentUrl keep the same order; the
                // sort label, icon and page counter change with it.
                if (isClick) {
                    tvReplyTime.setText(getResources().getString(R.string.replyHot));
                    number = 0;
                    replyBeanList.clear();
                    adapter.notifyDataSetChanged();
                    new getComment("https://www.community.example/api/app/more_placard_reply_time").execute();
                    ivOldComment.setImageResource(R.mipmap.earlier_time);
                    isClick = false;
                } else {
                    tvReplyTime.setText(getResources().getString(R.string.replyNew));
                    number = 0;
                    replyBeanList.clear();
                    adapter.notifyDataSetChanged();
                    new getComment("https://www.community.example/api/app/more_placard_reply").execute();
                    ivOldComment.setImageResource(R.mipmap.new_time);
                    isClick = true;
                }
                break;

            default:
                break;

        }
    }

    /**
     * Static and public so code outside this screen can read whether the loaded post is collected;
     * getData sets it from the server's answer.
     */
    public static boolean isCollect;
    /**
     * Holds "true" after the bottom dialog reports a collect, otherwise stays empty.
     */
    private String collect = "";  //底部收藏内容
    /**
     * Number of new comments counted on this visit and returned on back; it is static and reset in
     * initView.
     */
    private static int comment;
    /**
     * Shares completed on this visit, returned to the caller on back.
     */
    private int share;
    /**
     * Total share count shown in the bottom bar; it starts from the server's forwarding value and
     * goes up by one on each completed share.
     */
    private int shareNum;

    @Override
    public void getDoneFromDialog(boolean isDone) {
        //刷新数据
        if (isDone) {
            // getData appends its text and image views to llEssayContent, so the old ones are
            // removed first or the body would show twice after a reload.
            llEssayContent.removeAllViews();
            new getData().execute();
        }
    }

    @Override
    public void collectDoneFromDialog(boolean isDone) {
        // Only a true result is recorded; a false one leaves collect as it was.
        if (isDone) collect = "true";
    }

    /**
     * Fetches the post details: a loading dialog in onPreExecute, the blocking request on a worker
     * thread, and all parsing and view building back on the main thread.
     */
    public class getData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadDialog.Builder builder = new LoadDialog
                    .Builder(VideocontentActivity.this)
                    .setMessage("加载中")
                    .setCancelable(true)
                    .setCancelOutSide(false);
            dialog = builder.create();
            // The dialog is created every time but shown only while ActivityHelper.isSurvive
            // reports the activity alive.
            if (ActivityHelper.isSurvive(VideocontentActivity.this))
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id", id + "")
                        .add("uid", myId + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.community.example/api/app/placard_message")
                        .post(formBody)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads the response field instead, which
            // stays null when the request threw.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null response means the request failed, so the user sees a retry message and
                // the dialog is closed.
                if (response == null) {
                    TopToast.initTopToast(VideocontentActivity.this, "网络延迟，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                // A body containing "System Error" is treated as a server failure and goes no
                // further.
                String string = response.body().string();
                if (string.contains("System Error")) {
                    TopToast.initTopToast(VideocontentActivity.this, "系统错误，请稍后重试");
                    if (ActivityHelper.isSurvive(VideocontentActivity.this))
                    dialog.dismiss();
                    return;
                }
                int length = string.length();
                //把返回的单个对象包装成数组再解析
                String json = string.substring(0, 8) + "[" + string.substring(8, length - 1) + "]}";
                Gson gson = new Gson();
                EssayContentMenu essayContent = gson.fromJson(json, EssayContentMenu.class);
                List<EssayContentMenu.DateBean> dateBeanList = essayContent.getDate();
                // Stored in the field so onActivityResult can rebuild the bottom bar after a
                // share.
                dateBean = dateBeanList.get(0);
                essayUserId = dateBean.getPost_user_id();

                //初始化标题栏内容
                initNavBar(true, R.drawable.ic_back, true, dateBean.getName(), true,  false);


                String uName = dateBean.getUname();
                try {
                    uName = EmojiUtil.emojiRecovery(uName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mTvVideoUserName.setText(uName);

                // Backslashes in the head image path become double forward slashes before the
                // missing-host check.
                String headImg = dateBean.getHead_img().replace("\\", "//");
                if (!headImg.contains("http")) {
                    //如果未返回完整的头像地址，就拼接
                    headImg = "https://media.community.example" + headImg;
                }
                loadImage(headImg, mCivVideoUserHead, R.mipmap.default_img);
                tvTime.setText(dateBean.getCreate_time());
                tvReadNum.setText("阅读 " + dateBean.getClick_count());
                essayTitle = dateBean.getTitle();
                BottomDialog.title = essayTitle;
                mTvVideoTitle.setText(essayTitle);
                String videoImg = dateBean.getVideo_img();
                if (!videoImg.contains("http")) {
                    //如果未返回完整的封面地址，就拼接
                    videoImg = "https://media.community.example" + videoImg;
                }
                // Glide is only started while the activity is alive; the cover image fills the
                // player's poster view.
                if (ActivityHelper.isSurvive(VideocontentActivity.this))
                Glide.with(VideocontentActivity.this).load(videoImg).into(mJzvdContent.posterImageView);

                // The HTML body is split around img tags; each piece becomes either one image view
                // or one text view, added in order.
                List<String> essayList = StringUtils.cutStringByImgTag(dateBean.getContent());

                //图片在张数中的位置
                int imgPosition = 0;
                // imgPosition counts only image pieces, so it matches each image's index in
                // urlList when the list starts empty; for example text, image, text, image gives
                // positions 0 and 1.
                for (int i = 0; i < essayList.size(); i++) {
                    String text = essayList.get(i);
                    if (text.contains("<img")) {
                        //取出图片地址动态创建imageview
                        LinearLayout.LayoutParams img_lps = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ImageView imageView = new ImageView(VideocontentActivity.this);
                        imageView.setLayoutParams(img_lps);
                        String url = StringUtils.getImgSrc(essayList.get(i));
                        if (!url.contains("http")) {
                            //如果未返回完整的图片地址，就拼接
                            url = "https://media.community.example" + url;
                        }
                        loadImage(url, imageView, R.mipmap.default_load);
                        llEssayContent.addView(imageView);
                        urlList.add(url);
                        // The lambda needs an effectively final copy, because imgPosition keeps
                        // changing in the loop.
                        int finalImgPosition = imgPosition;
                        imageView.setOnClickListener(v -> {
                            Intent imgIntent = new Intent(VideocontentActivity.this,ImagepreviewActivity.class);
                            // The whole list goes to the preview screen with the tapped index as
                            // the start, so swiping there moves through every body image.
                            imgIntent.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);
                            imgIntent.putExtra("start_item_position", finalImgPosition);
                            imgIntent.putExtra("start_item_image_position", finalImgPosition);
                            startActivity(imgIntent);
                        });
                        imgPosition++;
                    } else {
                        //动态创建text视图
                        LinearLayout.LayoutParams text_lps = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(VideocontentActivity.this);
                        textView.setLayoutParams(text_lps);
                        //行间额外增加10px，行间距为2倍
                        textView.setLineSpacing(10, 2);
                        //显示连接
                        textView.setAutoLinkMask(Linkify.WEB_URLS);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        //调整行间距：额外间距1，行间距1.3倍
                        textView.setLineSpacing(1, 1.3f);
                        try {
                            // Html.fromHtml turns the piece into plain text without its tags; trim
                            // drops the surrounding whitespace before emoji codes are restored.
                            text = EmojiUtil.emojiRecovery(Html.fromHtml(text).toString().trim());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        textView.setText(text);
                        llEssayContent.addView(textView);
                    }
                }

                //判断是否收藏
                if (dateBean.getCollect().equals("false")) {
                    isCollect = false;
                } else {
                    isCollect = true;
                }
                // With replies, the first comment page is loaded; without them, the screen may
                // still jump down to the comment area when the caller asked for it with "isgone".
                if (dateBean.getReply_number() > 0) {
                    //有回复
                    new getComment(commentUrl()).execute();
                } else {
                    if (ActivityHelper.isSurvive(VideocontentActivity.this))
                    if (it.getStringExtra("isgone").equals("gone")) {
                        // Scrolling has to wait for layout, since llTop has no height before then;
                        // the listener removes itself so the jump happens once.
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                scrollView.scrollTo(0, llTop.getHeight());
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }
                // The bottom bar is built from the server's id, like count, highlight value and
                // share count.
                shareNum = dateBean.getForwarding();
                initBottomIssue(dateBean.getId(), dateBean.getZan(), dateBean.getHightlight(), shareNum);
                if (ActivityHelper.isSurvive(VideocontentActivity.this))
                dialog.dismiss();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of comments from the endpoint passed in, sending the post id, viewer id and
     * current page number.
     */
    private class getComment extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private String url;
        private Response response;

        /**
         * The URL is fixed when the task is made, so a sort change during a request does not alter
         * a request already under way.
         */
        public getComment(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id", id + "")
                        .add("uid", myId + "")
                        .add("number", number + "")
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //解析
            try {
                // Each exit from this method ends with setUnRefresh so the pull-to-refresh spinner
                // stops even when nothing is added.
                if (response == null) {
                    TopToast.initTopToast(VideocontentActivity.this, "系统维护，请稍后重试");
                    setUnRefresh();
                    return;
                }
                String string = response.body().string();
                if (string.contains("System Error")) {
                    TopToast.initTopToast(VideocontentActivity.this, "系统维护，请稍后重试");
                    setUnRefresh();
                    return;
                }
                Gson gson = new Gson();
                MoreCommentMenu moreComment = gson.fromJson(string, MoreCommentMenu.class);
                List<MoreCommentMenu.DateBean> dateBeans = moreComment.getDate();
                // A first item whose pid is 0 is the server's end marker: paging stops, isEnd is
                // set and nothing is appended.
                if (dateBeans.get(0).getPid() == 0) {
                    tvShowMore.setVisibility(View.GONE);
                    isEnd = true;
                    setUnRefresh();
                    return;
                }
                // The page is appended, not swapped in, so earlier pages stay above it.
                int size = dateBeans.size();
                for (int i = 0; i < size; i++) {
                    replyBeanList.add(dateBeans.get(i));
                }
                adapter.notifyDataSetChanged();
                isEnd = false;
                tvShowMore.setVisibility(View.GONE);
                // Advanced only after a page was added, so the next request asks for the following
                // page.
                number++;
                if (ActivityHelper.isSurvive(VideocontentActivity.this))
                if (it.getStringExtra("isgone").equals("gone")) {
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            scrollView.scrollTo(0, llTop.getHeight());
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
                setUnRefresh();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checking first avoids calling setRefreshing(false) when no pull-to-refresh is in progress.
     */
    private void setUnRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //当前评论排序的接口：isClick为true时按热度，否则按时间；刷新和加载更多都沿用当前排序
    private String commentUrl() {
        return isClick ? "https://www.community.example/api/app/more_placard_reply" : "https://www.community.example/api/app/more_placard_reply_time";
    }

    /**
     * The post this screen loaded, set only after it loads. The share callbacks read it.
     */
    private EssayContentMenu.DateBean dateBean;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 3 reloads the comments from page 0 in the current order.
        if (requestCode == 1 && resultCode == 3) {
            //重新显示评论内容
            number =0;
            replyBeanList.clear();
            adapter.notifyDataSetChanged();
            new getComment(commentUrl()).execute();
            // Only this flag from the returning screen adds one to the comment count handed back
            // on exit.
            if (data.getBooleanExtra("unquotecomment",false)) {
                comment++;
            }

        }
        // Request code 10103 is handled as a completed share: the share counters go up and the
        // bottom bar is rebuilt from dateBean, which getData has already set by the time a share
        // can start.
        if (requestCode == 10103) {
            shareDone();
            shareNum++;
            share++;
            initBottomIssue(dateBean.getId(),dateBean.getZan(), dateBean.getHightlight(),shareNum);
            return;
        }

        //微博回调
        if (requestCode == 10001) {
            // For request 10001 the Weibo SDK reads the result intent; only onComplete counts a
            // share, while errors and cancels change nothing.
            ThirdLoginHelper.wbapi.doResultIntent(data, new WbShareCallback() {
                @Override
                public void onComplete() {
                    shareDone();
                    shareNum++;
                    share++;
                    initBottomIssue(dateBean.getId(),dateBean.getZan(), dateBean.getHightlight(),shareNum);
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }


        // Request 4 with result 4 comes back from a single comment's screen; the returned position
        // picks which row to update in place, with no reload.
        if ((requestCode == 4 && resultCode == 4)) {
            //表示被评论界面返回过来的
            int pos = data.getIntExtra("position", 0);
            // This local dateBean is a comment row and hides the field of the same name.
            MoreCommentMenu.DateBean dateBean = replyBeanList.get(pos);
            //如果回复内容有改变，就更新该条评论
            if (data.getStringExtra("change").equals("true")) {
                //内部的回复数量
                int huizi = data.getIntExtra("comment", 0);
                // This local number is the row's current reply count and hides the page counter
                // field.
                int number = dateBean.getNumber();
                // The update depends on how many replies the row shows: above one only the count
                // changes; at zero the reply text is filled in; at one the second reply slot is
                // filled.
                if (number > 1) {
                    adapter.updateNumber(pos, number+huizi);
                } else if (number == 0) {
                    // At zero replies with no "changecontent", only the second text is shown and
                    // the count becomes 1; for example number 0 gives number + 1 = 1.
                    if (data.getStringExtra("changecontent")==null) {
                        adapter.updateComment(pos, data.getStringExtra("changecontenttwo"), number + 1);
                    } else {
                        adapter.updateComment(pos, data.getStringExtra("changecontent"),
                                data.getStringExtra("changecontenttwo"), number + huizi);
                    }
                } else if (number == 1) {
                    adapter.updateTwoComment(pos, data.getStringExtra("changecontenttwo"), number+huizi);
                }
            }
            //点赞数量的改变
            if (data.getStringExtra("good").equals("true")) {
                adapter.updateNum(pos);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从后来打开的帖子回来时，分享和举报用的静态字段换回本帖
        ThirdLoginHelper.essayId = BottomDialog.essayId = BottomDialog.reportId = id;
        // Marks the bottom dialog as serving a video post rather than an essay, which initView
        // also sets.
        BottomDialog.essayOrVideo = false;
        BottomDialog.title = essayTitle;
        //进入或回到页面即获取分享链接，点分享图标时GetUrlHelper.url已是本帖链接
        new GetUrlHelper(id).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the player whenever the screen leaves the foreground, so sound does
        // not keep playing behind other screens.
        Jzvd.releaseAllVideos();
    }




}
