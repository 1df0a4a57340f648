/*
 * Shows one essay: it loads the essay, builds its body as a column of text, link and image views,
 * and pages its comments into a RecyclerView below it. getData runs first from initView. Once its
 * reply arrives it fills the header and sets the follow and collect state. When the essay has
 * replies it then starts getComment, which appends a page and advances the shared page counter
 * number. Refresh, sort toggling, show-more and returning from other screens all reset the list
 * and call getComment again. The essay id is pushed into static fields of BottomDialog and
 * ThirdLoginHelper, and the like, comment, share and collect changes go back to the caller when
 * the user leaves.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.CommentAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.ThirdLoginHelper;
import com.ds.dingsheng.menus.EssayContentMenu;
import com.ds.dingsheng.menus.MoreCommentMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FullyLinearLayoutManager;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.ScrollView;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EssaycontentActivity extends BaseActivity implements View.OnClickListener, BottomDialog.DoneListener, BottomDialog.collectListener{

    /**
     * title is copied into BottomDialog.title after load and again in onResume. collect stays
     * empty until collectDoneFromDialog sets it to "true", and only then is it put in the result
     * intent.
     */
    private String title, collect = "";
    private TextView mTvEssayUserName, mTvEssayTitle, mTvEssayTime, mTvEssayRead;
    private CircleImageView mCivUserHead;
    /**
     * The essay this screen loaded. onActivityResult and getDoneFromDialog read it, so they
     * expect getData to have finished.
     */
    private EssayContentMenu.DateBean dateBean;
    private RecyclerView mRvComment;

    /**
     * Loading dialog built in getData.onPreExecute; each getData run replaces it with a new one.
     */
    public Dialog dialog;

    /**
     * Plus icon shown left of the follow button while not following; its bounds are set in
     * initView.
     */
    private Drawable drawable;

    /**
     * Which state the follow button currently shows; isFollow and unFollow are its only writers.
     */
    private boolean isFollowing = false;
    private TextView mBtnIsfollowing;
    /**
     * Author of the essay, taken from getData's reply; sent as fllow_id in the follow request and
     * passed on when the head or name is tapped.
     */
    private int essayUserId;

    //评论有关
    private CommentAdapter adapter;

    /**
     * number is the index of the next comment page to request and is shared by every getComment
     * task; id is the essay id from the intent; position is the caller's list position, returned
     * unchanged in onBackPressed.
     */
    private int number = 0, id, position;
    private List<MoreCommentMenu.DateBean> replyBeanList;
    /**
     * Set when a page comes back whose first item has pid 0; the scroll listener then keeps the
     * show-more text hidden at the bottom.
     */
    private boolean isEnd;
    private TextView tvShowMore;
    private LinearLayout llTop, llChange;
    private RelativeLayout rlComment, rlInside, rlTopComment;
    private ScrollView scrollView;
    /**
     * Current comment sort: false, the starting value, selects the time endpoint and true the
     * other one; tapping ll_change flips it.
     */
    private boolean isClick;
    private ImageView ivOldComment;
    private TextView tvReplyTime;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout llEssayContent;

    //大图预览
    private List<String> urlList;

    /**
     * Starts as the launching intent, read for position, essayid and isgone; onBackPressed
     * replaces it with the result intent.
     */
    private Intent it;

    /**
     * Count of new top-level comments made from this screen, returned as the comment extra. Being
     * static it outlives the instance, so initView sets it back to 0.
     */
    private static int comment;
    /**
     * Collect state taken from the last essay reply loaded by getData.
     */
    public static boolean isCollect;
    /**
     * shareNum is the essay's total share count for the bottom bar, seeded from the reply; share
     * counts only shares finished on this screen and is returned to the caller. A finished share
     * raises both by one.
     */
    private int share, shareNum;

    /**
     * Form parameter names for the follow request. onClick builds its value list in the same
     * order: myId, essayUserId, salt, sendSign, then the current time in seconds.
     */
    private List<String> key;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_essaycontent;
    }

    @Override
    protected void initView() {

        // The static comment counter would otherwise carry over from an earlier essay screen.
        // isGood comes from the superclass and is returned as the good extra.
        comment = 0;
        isGood = 3;
        // Tells BottomDialog it is working on an essay; onResume sets this again.
        BottomDialog.essayOrVideo = true;

        it = getIntent();

        position = it.getIntExtra("position", 0);

        urlList = new ArrayList<>();

        mBtnIsfollowing = fd(R.id.btn_isfollowing);

        drawable = getDrawable(R.mipmap.essay_add);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here before
        // unFollow puts it on the button.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        scrollView = fd(R.id.scroll_comment);
        llTop = fd(R.id.ll_top);
        rlComment = fd(R.id.rl_comment);
        rlInside = fd(R.id.rl_inside);
        rlTopComment = fd(R.id.rl_topcomment);

        llEssayContent = fd(R.id.ll_essaycontent);

        swipeRefreshLayout = fd(R.id.swipe_essay);
        swipeRefreshLayout.setColorSchemeResources(R.color.mainColor,R.color.selectBlue,R.color.selectBotBlue);

        // Pull to refresh restarts at page 0 with an empty list and the current sort. setUnRefresh
        // stops the spinner when getComment ends with a page, an end marker or an error message.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            number = 0;
            replyBeanList.clear();
            adapter.notifyDataSetChanged();
            new getComment(id, myId, commentUrl()).execute();
        });

        mTvEssayUserName = fd(R.id.tv_essayusername);
        mTvEssayUserName.setOnClickListener(this);
        mTvEssayTitle = fd(R.id.tv_essaycontenttitle);
        mCivUserHead = fd(R.id.civ_essayuserheadpic);
        mCivUserHead.setOnClickListener(this);
        mTvEssayTime = fd(R.id.tv_essaytime);
        mTvEssayRead = fd(R.id.tv_essayreadnum);

        // The essay id is also written into static fields on ThirdLoginHelper and BottomDialog.
        // Opening another essay screen overwrites them for both; onResume sets them back.
        ThirdLoginHelper.essayId = id = it.getIntExtra("essayid", 0);
        BottomDialog.essayId = id;
        BottomDialog.reportId = id;

        key = new ArrayList<>();

        key.add("id");
        key.add("fllow_id");
        key.add("salt");
        key.add("sign");
        key.add("time");

        mBtnIsfollowing.setOnClickListener(this);
        fd(R.id.iv_left).setOnClickListener(this);
        tvShowMore = fd(R.id.tv_showmore);
        // initRv below has to run before getData, because getData's reply may start getComment,
        // which appends to replyBeanList and notifies adapter.
        tvShowMore.setOnClickListener(this);

        //初始化评论
        initRv();

        //获取数据
        new getData().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从后来打开的帖子回来时，分享和举报用的静态字段换回本帖
        ThirdLoginHelper.essayId = BottomDialog.essayId = BottomDialog.reportId = id;
        BottomDialog.essayOrVideo = true;
        // title is still null on the first resume; getData sets BottomDialog.title itself once the
        // reply arrives.
        BottomDialog.title = title;
    }

    @Override
    public void onBackPressed() {
        // Result code 1 carries what changed here: the like state, new comments, shares made, and
        // collect only if one was done. position lets the caller find its row.
        it = new Intent();
        it.putExtra("videooressay", "essay");
        it.putExtra("good", isGood);
        it.putExtra("position", position);
        it.putExtra("comment", comment);
        it.putExtra("share", share);
        if (!collect.isEmpty())
            it.putExtra("collect", collect);
        setResult(1, it);
        finish();
    }

    /**
     * 初始化评论
     */
    private void initRv() {
        replyBeanList = new ArrayList<>();
        mRvComment = fd(R.id.rv_essaycomment);
        // replyBeanList is passed to the adapter, and every clear or add on it below is followed
        // by notifyDataSetChanged.
        adapter = new CommentAdapter(EssaycontentActivity.this, this, replyBeanList, R.layout.rvitem_essaycomment, R.id.rv_essaycomment);
        adapter.setOnItemClickListener(position -> adapter.updateGoodNum(position));
        adapter.setHasStableIds(true);
        // The list sits inside scrollView with nested scrolling off, so the outer scroll position
        // drives both the pinned comment bar and the load-more check below. Change animations are
        // also turned off, so a row updated in place does not cross-fade.
        mRvComment.setLayoutManager(new FullyLinearLayoutManager(this, false));
        mRvComment.setAdapter(adapter);
        mRvComment.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRvComment.getItemAnimator()).setSupportsChangeAnimations(false);

        // Once scrolling passes the header block llTop, the comment bar rlComment moves from
        // rlInside into rlTopComment and stays pinned at the top; scrolling back above moves it
        // back. The parent checks make each move happen once per crossing rather than on every
        // scroll event.
        scrollView.setScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY >= llTop.getHeight()) {
                if (rlComment.getParent() != rlTopComment) {
                    rlInside.removeView(rlComment);
                    rlTopComment.addView(rlComment);
                    rlTopComment.setVisibility(View.VISIBLE);
                }
            } else {
                if (rlComment.getParent() != rlInside) {
                    rlTopComment.removeView(rlComment);
                    rlTopComment.setVisibility(View.GONE);
                    rlInside.addView(rlComment);
                }
            }

            //滚动底部时显示加载更多评论
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                // Reached only when scrollY equals the child's height minus the viewport's, the
                // largest possible scroll, e.g. 3000 − 1800 = 1200.
                if (isEnd) {
                    tvShowMore.setVisibility(View.GONE);
                }
                else {
                    tvShowMore.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sort toggle controls: the label tvReplyTime and the icon ivOldComment change on each tap
        // of llChange.
        llChange = fd(R.id.ll_change);
        tvReplyTime = fd(R.id.tv_replytime);
        ivOldComment = fd(R.id.iv_showearliertime);
        llChange.setOnClickListener(this);

    }

    @Override
    public void onClick(View startClick) {
        switch (startClick.getId()) {
            case R.id.btn_isfollowing:
                // Only a logged-in user can follow. The button state flips first, before the
                // request is sent, so the UI does not wait for the reply.
                if (SPUtils.isLoginUser(this)) {
                    if (!isFollowing){
                        isFollow();
                    }
                    else {
                        unFollow();
                    }

                    // Values in the same order as key; the time is now in seconds, e.g.
                    // 1700000000000 ms becomes 1700000000.
                    List<String> value = new ArrayList<>();
                    value.add("" + myId);
                    value.add("" + essayUserId);
                    value.add("" + salt);
                    value.add("" + sendSign);
                    value.add("" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000);

                    new AsyncTaskHelper(this, key, value, "https://www.service.example/api/app/following").execute();
                }
                else {
                    unLogin();
                }
                break;
            case R.id.civ_essayuserheadpic:
            case R.id.tv_essayusername:
                // Request code 5 is the one onActivityResult checks to sync the follow state when
                // the user screen returns.
                Intent intentUser = new Intent(this, UserActivity.class);
                intentUser.putExtra("essayuserid", essayUserId);
                startActivityForResult(intentUser, 5);
                break;
            case R.id.iv_left:
                this.onBackPressed();
                break;
            case R.id.ll_change:
                // Each tap resets to page 0 and loads the other sort. isClick is flipped to match,
                // so commentUrl keeps returning the endpoint just used for later refresh and
                // show-more.
                if (isClick) {
                    tvReplyTime.setText(getResources().getString(R.string.replyHot));
                    number = 0;
                    replyBeanList.clear();
                    adapter.notifyDataSetChanged();
                    new getComment(id, myId, "https://www.service.example/api/app/more_placard_reply_time").execute();
                    ivOldComment.setImageResource(R.mipmap.earlier_time);
                    isClick = false;
                }
                else {
                    tvReplyTime.setText(getResources().getString(R.string.replyNew));
                    number = 0;
                    replyBeanList.clear();
                    adapter.notifyDataSetChanged();
                    new getComment(id, myId, "https://www.service.example/api/app/more_placard_reply").execute();
                    ivOldComment.setImageResource(R.mipmap.new_time);
                    isClick = true;
                }
                break;
            // Show more asks for page number with the current sort. Taps made before a reply
            // arrives send the same page, and only the first reply to come back is appended.
            case R.id.tv_showmore:
                new getComment(id, myId, commentUrl()).execute();
                break;
        }
    }

    /**
     * 对话框操作完成后重新加载内容和评论
     */
    @Override
    public void getDoneFromDialog(boolean isDone) {
        // The body views are removed before getData rebuilds them; otherwise the body would be
        // appended a second time. Comments restart at page 0 with dateBean's id, so dateBean must
        // already be set by an earlier getData.
        if (isDone) {
            llEssayContent.removeAllViews();
            new getData().execute();
            number = 0;
            replyBeanList.clear();
            adapter.notifyDataSetChanged();
            new getComment(dateBean.getId(), myId, commentUrl()).execute();
        }
    }

    @Override
    public void collectDoneFromDialog(boolean done) {
        // Only a true result is recorded; once set, collect stays "true" for this screen.
        if (done) {
            collect = "true";
        }
    }

    /**
     * Posts id, uid and the current page index to the given url. On success it appends the page to
     * replyBeanList. It reads and writes the activity's number field, so calls for different urls
     * share one page counter. A page that another call has appended meanwhile is dropped.
     */
    private class getComment extends AsyncTask<String, String, String> {

        /**
         * id, uid, page and url are fixed when the task is built on the main thread.
         */
        private int id, uid, page;
        private String url;
        private OkHttpClient client;
        private Response response;

        public getComment(int id, int uid, String url) {
            this.id = id;
            this.uid = uid;
            this.url = url;
            // Copying number now, not when the request runs, is what lets onPostExecute tell
            // whether this page is still the next one.
            this.page = number;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("id", "" + id)
                        .add("uid", "" + uid)
                        .add("number", "" + page)
                        .build();
                Request request = new Request.Builder().url(url).post(body).build();
                // Any IOException leaves response null, which onPostExecute reports as a
                // maintenance message.
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (response == null) {
                    TopToast.initTopToast(EssaycontentActivity.this, "系统维护，请稍后重试");
                    setUnRefresh();
                    return;
                }
                // The body can only be read once. It was buffered in doInBackground, so this reads memory.
                String json = response.body().string();
                if (json.contains("System Error")) {
                    TopToast.initTopToast(EssaycontentActivity.this, "系统维护，请稍后重试");
                    setUnRefresh();
                    return;
                }
                // 这一页已由另一次请求追加过，或列表已重新加载，不再追加
                if (page != number) return;
                // For example, with number at 2, two taps on show more build two tasks with page
                // 2. The first reply appends and moves number to 3; the second sees 2 ≠ 3 above
                // and is dropped. A refresh that resets number to 0 likewise drops an older page-2
                // reply.
                List<MoreCommentMenu.DateBean> dateBeanList = new Gson().fromJson(json, MoreCommentMenu.class).getDate();

                // A first item with pid 0 marks the end of the comments: nothing from this page is
                // added and show-more stays hidden.
                if (dateBeanList.get(0).getPid() == 0) {
                    tvShowMore.setVisibility(View.GONE);
                    isEnd = true;
                    setUnRefresh();
                    return;
                }

                for (int i = 0; i < dateBeanList.size(); i++) {
                    replyBeanList.add(dateBeanList.get(i));
                }
                adapter.notifyDataSetChanged();
                // After a page is appended, show-more is hidden until the scroll listener next
                // sees the bottom.
                isEnd = false;
                tvShowMore.setVisibility(View.GONE);
                // Advanced only after a page is appended, so the next request asks for the
                // following page.
                number++;

                setUnRefresh();

                // When the launcher passed isgone as "gone", the screen jumps to the comments.
                // After the next layout pass and a 1000 ms delay it scrolls to llTop's height,
                // which puts the comment bar at the top. The listener removes itself, so it fires
                // once per page loaded.
                if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                    if (it.getStringExtra("isgone").equals("gone"))
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                scrollView.postDelayed(() -> scrollView.scrollTo(0, llTop.getHeight()), 1000);
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据请求
     */
    private class getData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Can be cancelled with back but not by touching outside; it is shown only while the
            // activity is alive, and the error and success paths below dismiss it.
            dialog = new LoadDialog.Builder(EssaycontentActivity.this)
                    .setMessage("加载中")
                    .setCancelable(true)
                    .setCancelOutSide(false)
                    .create();

            if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("id", "" + id)
                        .add("uid", "" + myId)
                        .build();
                // Posts the essay id and the viewer's id; the reply holds the essay together with
                // the viewer's fans and collect flags for it.
                Request request = new Request.Builder().url("https://www.service.example/api/app/placard_message").post(body).build();
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            try {

                if (response == null) {
                    TopToast.initTopToast(EssaycontentActivity.this, "网络延迟，请重新打开");
                    dialog.dismiss();
                    return;
                }

                String json = response.body().string();

                if (json.contains("System Error")) {
                    TopToast.initTopToast(EssaycontentActivity.this, "系统维护，请稍后重试");
                    if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                        dialog.dismiss();
                    }
                    return;
                }

                // 将单个对象包装成数组，以便按列表解析
                String substring = json.substring(0, 8) + "[" + json.substring(8, json.length() - 1) + "]}";

                // For example, a reply {"date":{"id":1}} keeps its first 8 characters {"date":,
                // loses its last closing brace, and becomes {"date":[{"id":1}]}. So the object
                // must start at index 8 and the reply must end with a single }.
                EssayContentMenu essayContentMenu = new Gson().fromJson(substring, EssayContentMenu.class);
                // Only the first element is used. dateBean stays set for later reloads and share
                // updates.
                dateBean = essayContentMenu.getDate().get(0);
                //isfollowing
                if (dateBean.getFans().equals("false")) {
                    unFollow();
                }
                else {
                    isFollow();
                }
                initNavBar(true, R.drawable.ic_back, true, dateBean.getName(), true, false);
                essayUserId = dateBean.getPost_user_id();
                // The follow button is hidden when the essay is the viewer's own.
                if (essayUserId == myId)
                    mBtnIsfollowing.setVisibility(View.GONE);

                String userName = dateBean.getUname();

                try {
                    userName = EmojiUtil.emojiRecovery(userName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                mTvEssayUserName.setText(userName);

                String imgUrl = dateBean.getHead_img().replace("\\", "//");
                if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                    loadImage(imgUrl, mCivUserHead, R.mipmap.default_img);
                }
                mTvEssayTime.setText(dateBean.getCreate_time());
                mTvEssayRead.setText(String.format("阅读 %d", dateBean.getClick_count()));
                title = dateBean.getTitle();
                // BottomDialog.title is set as soon as the title is known; onResume repeats it
                // after returning.
                BottomDialog.title = title;
                mTvEssayTitle.setText(title);

                LinearLayout.LayoutParams linearParam;
                TextView textView;
                ImageView imageView;
                String content = dateBean.getContent();
                // The content is cut into chunks. Each chunk becomes one or more views appended to
                // llEssayContent in order, so the body reads top to bottom as in the HTML.
                List<String> stringList = StringUtils.cutStringByImgTag(content);

                // count numbers the images of this pass from 0 and is the start index handed to
                // the preview for each image.
                int count = 0;

                for (int i = 0; i < stringList.size(); i++) {
                    String text = stringList.get(i);

                    //按标签类型分别生成视图
                    if (text.contains("<iframe")) {
                        // A chunk with an iframe, even one that also holds an img, is split again
                        // by iframe tags. Iframe pieces become a red centred link to the iframe's
                        // src, and the rest becomes plain text.
                        List<String> iframList = StringUtils.cutStringByIframeTag(text);
                        for (int f = 0; f < iframList.size(); f++) {
                            String iframeString = iframList.get(f);
                            if (iframeString.contains("<iframe")) {
                                String replace = StringUtils.getiframeSrc(iframeString);
                                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                textView = new TextView(EssaycontentActivity.this);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(linearParam);
                                textView.setTextColor(Color.RED);
                                // Html.fromHtml turns the anchor into a link span, which the
                                // LinkMovementMethod set above makes tappable.
                                textView.setText(Html.fromHtml("视频链接：<a href=\"" + replace + "\">" + replace + "</a>"));
                                llEssayContent.addView(textView);
                            }
                            else {
                                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                textView = new TextView(EssaycontentActivity.this);
                                textView.setLayoutParams(linearParam);
                                textView.setLineSpacing(10F, 2F);
                                textView.setAutoLinkMask(Linkify.WEB_URLS);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                try {
                                    // Tags are stripped by Html.fromHtml, whitespace is trimmed
                                    // and emoji are restored. If restoring throws, the assignment
                                    // does not happen and the unconverted piece is shown.
                                    iframeString = EmojiUtil.emojiRecovery(Html.fromHtml(iframeString).toString().trim());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                textView.setText(iframeString);
                                llEssayContent.addView(textView);
                            }
                        }
                    }
                    else if (text.contains("<img")) {
                        // Image chunks become full-width ImageViews; an address without http is
                        // made absolute with the media host.
                        String textString = StringUtils.getImgSrc(text);
                        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageView = new ImageView(EssaycontentActivity.this);
                        imageView.setLayoutParams(linearParam);
                        if (!textString.contains("http")) {
                            textString = "https://www.media.example" + textString;
                        }

                        if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                            loadImage(textString, imageView, R.mipmap.default_load);
                        }

                        llEssayContent.addView(imageView);

                        // The address joins urlList as its view is added. finalCount captures this
                        // image's count for the click handler, because count keeps changing in the
                        // loop.
                        urlList.add(textString);

                        int finalCount = count;
                        imageView.setOnClickListener(v -> {
                            Intent it = new Intent(EssaycontentActivity.this, ImagepreviewActivity.class);
                            // The cast holds because urlList is created as an ArrayList in
                            // initView.
                            it.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);
                            it.putExtra("start_item_position", finalCount);
                            it.putExtra("start_item_image_position", finalCount);
                            startActivity(it);
                        });

                        count++;
                    }
                    else if (text.contains("<iframe")) {
                        String iframeSrc = StringUtils.getiframeSrc(text);
                        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView = new TextView(EssaycontentActivity.this);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(linearParam);
                        textView.setTextColor(Color.RED);
                        textView.setText(Html.fromHtml("视频链接：<a href=\"" + iframeSrc + "\">" + iframeSrc + "</a>"));
                        llEssayContent.addView(textView);
                    }
                    else {
                        // Plain text chunk with web URLs linkified. Of the two setLineSpacing
                        // calls, the later one (1 px extra, 1.3×) is the one in effect.
                        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView = new TextView(EssaycontentActivity.this);
                        textView.setLayoutParams(linearParam);
                        textView.setLineSpacing(10F, 2F);
                        textView.setAutoLinkMask(Linkify.WEB_URLS);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setLineSpacing(1f, 1.3F);

                        try {
                            text = EmojiUtil.emojiRecovery(Html.fromHtml(text).toString().trim());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        textView.setText(text);
                        llEssayContent.addView(textView);
                    }
                }

                //收藏
                if (dateBean.getCollect().equals("false")) {
                    // Same string test as fans: anything but "false" counts as collected.
                    isCollect = false;
                }
                else {
                    isCollect = true;
                }

                //获取评论
                if (dateBean.getReply_number() > 0)
                    new getComment(id, myId, commentUrl()).execute();
                else {
                    // With no replies, no comment request is made, so the jump to the comments for
                    // isgone is set up here instead of in getComment.
                    if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                        if (it.getStringExtra("isgone").equals("gone"))
                            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    scrollView.postDelayed(() -> scrollView.scrollTo(0, llTop.getHeight()), 1000);
                                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                    }
                }

                // Seeds the total that the share handlers in onActivityResult raise by one.
                shareNum = dateBean.getForwarding();

                // initBottomIssue from the superclass draws the bottom bar from the essay id, like
                // count, highlight value and share count. The share handlers call it again with
                // the raised count.
                initBottomIssue(dateBean.getId(), dateBean.getZan() , dateBean.getHightlight(), shareNum);
                if (ActivityHelper.isSurvive(EssaycontentActivity.this)) {
                    dialog.dismiss();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on getComment's error, end and success paths so a pull-to-refresh spinner stops.
     */
    private void setUnRefresh() {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    //当前评论排序的接口：isClick为true时按热度，否则按时间；刷新和加载更多都沿用当前排序
    private String commentUrl() {
        return isClick ? "https://www.service.example/api/app/more_placard_reply" : "https://www.service.example/api/app/more_placard_reply_time";
    }

    /**
     * 关注
     */
    private void isFollow() {
        // isFollowing is set first; the button then shows the unfollow text, centred, with no
        // icon.
        isFollowing = true;
        changeBg(R.id.btn_isfollowing, R.color.followBg);
        mBtnIsfollowing.setText("取消关注");
        mBtnIsfollowing.setGravity(Gravity.CENTER);
        mBtnIsfollowing.setCompoundDrawables(null, null, null, null);

    }

    /**
     * 取消关注
     */
    private void unFollow() {
        // Puts back the plus icon and the follow text, then records the not-following state.
        changeBg(R.id.btn_isfollowing, R.color.switchBg);
        mBtnIsfollowing.setText(" 关注");
        mBtnIsfollowing.setGravity(Gravity.NO_GRAVITY);
        mBtnIsfollowing.setCompoundDrawables(drawable, null, null, null);
        isFollowing = false;
    }

    /**
     * 处理回复、关注、评论详情和分享的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // Request 1 with result 3 reloads the comments from page 0 with the current sort. The
            // unquotecomment flag counts one more new comment for the caller.
            if (requestCode == 1 && resultCode == 3) {
                number = 0;
                replyBeanList.clear();
                adapter.notifyDataSetChanged();
                new getComment(dateBean.getId(), myId, commentUrl()).execute();
                if (data.getBooleanExtra("unquotecomment", false)) {
                    comment = comment + 1;
                }
            }

            if (requestCode == 5 && resultCode == 5) {
                // isfollow is compared with String.valueOf(isFollowing), so "true" while already
                // following changes nothing. Any other value than "true" unfollows.
                String isfollow = data.getStringExtra("isfollow");
                if (!isfollow.isEmpty()) {
                    // If the value equals the state the button shows, nothing is done.
                    if (isfollow.equals(String.valueOf(isFollowing))) {
                        return;
                    }
                    else {
                        if (isfollow.equals("true")) {
                            isFollow();
                        }
                        else {
                            unFollow();
                        }
                    }
                }
            }

            if (requestCode == 4 && resultCode == 4) {

                // position is the row of the comment that was opened; bean is that row's item
                // before the update.
                int position = data.getIntExtra("position", 0);

                MoreCommentMenu.DateBean bean = replyBeanList.get(position);

                if (data.getStringExtra("change").equals("true")) {
                    // comment and number here are locals that shadow the static comment counter
                    // and the page counter; those fields are not changed in this branch.
                    int comment =data.getIntExtra("comment", 0);
                    int number = bean.getNumber();

                    // The update depends on how many replies the row had. More than one adds the
                    // returned count, e.g. 3 + 2 = 5. None or one also passes new reply text to
                    // show, and none without changecontent adds just 1.
                    if (number > 1) {
                        adapter.updateNumber(position, number + comment);
                    }
                    else if (number == 0){
                        if (data.getStringExtra("changecontent") == null) {
                            adapter.updateComment(position, data.getStringExtra("changecontenttwo"), number + 1);
                        }
                        else {
                            adapter.updateComment(position, data.getStringExtra("changecontent"), data.getStringExtra("changecontenttwo"), number + comment);
                        }

                    }
                    else if (number == 1) {
                        adapter.updateTwoComment(position, data.getStringExtra("changecontenttwo"), number + comment);
                    }
                }

                // A like changed on the detail screen is applied to this row.
                if (data.getStringExtra("good").equals("true")) {
                    adapter.updateNum(position);
                }
            }

        }

        // Request code 10103 is handled even when data is null. The share is recorded, both share
        // counters rise by one and the bottom bar is redrawn; dateBean must already be loaded.
        if (requestCode == 10103) {
            shareDone();
            shareNum++;
            share++;
            initBottomIssue(dateBean.getId(), dateBean.getZan() , dateBean.getHightlight(), shareNum);
            return;
        }
        //新浪分享回调
        if (requestCode == 10001) {

            // The Weibo SDK reads the result intent and reports back. Only onComplete counts the
            // share; errors and cancels change nothing.
            ThirdLoginHelper.wbapi.doResultIntent(data, new WbShareCallback() {

                @Override
                public void onComplete() {
                    shareDone();
                    shareNum++;
                    share++;
                    initBottomIssue(dateBean.getId(), dateBean.getZan() , dateBean.getHightlight(), shareNum);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
