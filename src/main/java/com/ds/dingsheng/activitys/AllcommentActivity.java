/*
 * Shows one reply to an article with its author, text, images and like count, and lists the nested
 * replies beneath it. initView reads everything about the reply from the launching intent and
 * builds the header, then starts getComment, which posts the reply id and a page counter and
 * appends the parsed replies to the adapter's list. Liking sends a signed request once per screen.
 * Writing a quoted reply returns through onActivityResult, which reloads the list from page zero.
 * On back, onBackPressed reports the like state, the reply count added here and the texts of the
 * newest top-level replies.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.AllCommentAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.CommentMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.FullyLinearLayoutManager;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.NineGridTextLayout;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Doubles as the click listener for the avatar, name, more-options icon, like counter and reply
 * counter set up in initView.
 */
public class AllcommentActivity extends BaseActivity implements View.OnClickListener{

    private Intent intent;

    /**
     * Ids and nesting level of the shown reply, all taken from intent extras that default to 0
     * when missing.
     */
    private int essayId, level, replyId;

    /**
     * Parallel name and value lists for the like request; index i of key pairs with index i of
     * value.
     */
    private List<String> key, value;

    private NineGridTextLayout nineGridTextLayout;

    private CircleImageView civHeadPic;
    private TextView tvName, tvGood, tvComment, tvTime;
    private ImageView ivDialog;
    private RecyclerView rvComment;

    /**
     * isClick holds the string "true" or "false" rather than a boolean, and is compared with
     * equals.
     */
    private String name, content, isClick, newCon;
    private int good;

    private int commentUserId;

    private List<CommentMenu.DateBean> list;

    private OnLoadListenerHelper onLoadListenerHelper;
    private AllCommentAdapter adapter;

    private LinearLayout llContent;
    private List<String> urlList;

    private Dialog dialog;

    /**
     * Page index sent as "number" to the reply endpoint; it grows by one after each non-empty page
     * and is reset to 0 before a full reload.
     */
    private int number = 0;
    /**
     * Becomes "true" only when a reply written from here comes back as a non-quote, which tells
     * onBackPressed to send reply details.
     */
    private String isChange = "";
    /**
     * Static, so it is shared by every instance of this activity and keeps the last page parsed by
     * getComment, which onBackPressed reads.
     */
    private static List<CommentMenu.DateBean> dateBeans;

    /**
     * Number of non-quote replies written from this screen, counted in onActivityResult.
     */
    private int commentNum = 0;

    @Override
    protected void initView() {
        intent = getIntent();
        level = intent.getIntExtra("replylevel", 0);
        replyId = intent.getIntExtra("replyid",0);
        essayId = intent.getIntExtra("essayid",0);

        civHeadPic = fd(R.id.civ_essayuserheadpic);
        String head = "";
        // A stored path has its backslashes turned into "//" and gets the image host prefixed
        // unless it already contains "http"; with no extra the empty string goes to loadImage and
        // the default image is used.
        if (intent.getStringExtra("replyuserhead") != null) {
            head = intent.getStringExtra("replyuserhead").replace("\\", "//");
            if (!head.contains("http")){
                head = "https://www.images.example" + head;
            }
        }
        loadImage(head, civHeadPic, R.mipmap.default_img);

        civHeadPic.setOnClickListener(this);
        tvName = fd(R.id.tv_essayusername);
        name = intent.getStringExtra("replyusername");
        try {
            name = EmojiUtil.emojiRecovery(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        tvName.setText(name);
        tvName.setOnClickListener(this);
        commentUserId = intent.getIntExtra("replyuserid",0);

        tvTime = fd(R.id.tv_essaytime);
        tvTime.setText(intent.getStringExtra("replytime"));

        urlList = new ArrayList<>();
        llContent = fd(R.id.ll_essaycontent);
        content = intent.getStringExtra("replycontent");
        try {
            content = EmojiUtil.emojiRecovery(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The content is cut around img tags, and the segments are handled in order. Text segments
        // become linked HTML TextViews, GIFs are added inline at their position, and other images
        // are collected for the nine-grid below the text.
        if (content != null){
            List<String> strings = StringUtils.cutStringByImgTag(content);
            for (int a = 0; a < strings.size(); a++) {
                String text = strings.get(a);
                if (text.contains("<img")) {
                    String urlIMG = StringUtils.getImgSrc(strings.get(a));
                    // A source containing "gif" is always prefixed with the image host, while
                    // other sources are prefixed only when they lack "http".
                    if (urlIMG.contains("gif")) {
                        LinearLayout.LayoutParams imLayoutParams =
                                new LinearLayout.
                                        LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        imLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageGif = new ImageView(this);
                        imageGif.setLayoutParams(imLayoutParams);
                        imageGif.setScaleType(ImageView.ScaleType.CENTER);
                        // The image is loaded only while the activity is still alive, since
                        // Glide.with fails on a destroyed activity.
                        if (ActivityHelper.isSurvive(this)) {
                            Glide.with(this).load("https://www.images.example" + urlIMG).into(imageGif);
                            llContent.addView(imageGif);
                        }
                    } else if (urlIMG.contains("http")) {
                        urlList.add(urlIMG);
                    } else{
                        urlList.add("https://www.images.example" + urlIMG);
                    }
                } else {
                    LinearLayout.LayoutParams tvLayoutParams =
                            new LinearLayout.
                                    LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(tvLayoutParams);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(Html.fromHtml(text));
                    llContent.addView(textView);
                }
            }
        }
        // Shows the collected non-GIF images as a grid; tapping one opens the preview at that
        // image's position.
        nineGridTextLayout = fd(R.id.layout_nine_grid);
        nineGridTextLayout.setVisibility(View.VISIBLE);
        nineGridTextLayout.setIsShowAll(false);
        nineGridTextLayout.isFill(true);
        nineGridTextLayout.setUrlList(urlList);
        nineGridTextLayout.setListener(new NineGridTextLayout.OnItemPictureClickListener() {
            @Override
            public void onItemPictureClick(int imagePosition, int imagePosition2, String url,
                                            List<String> imgurl, ImageView imageView) {
                Intent intent = new Intent(AllcommentActivity.this, ImagepreviewActivity.class);
                // The cast assumes the grid hands back an ArrayList, which putStringArrayListExtra
                // requires.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) imgurl);
                intent.putExtra("start_item_position", imagePosition);
                intent.putExtra("start_item_image_position", imagePosition2);
                startActivity(intent);
            }

            @Override
            public void onLongClickListener(View inflate, int position, int imgposition, String url, List<String> urlList, ImageView imageView) {

            }
        });

        tvGood = fd(R.id.tv_commentgoodnum);

        key = new ArrayList<>();
        value = new ArrayList<>();
        isClick = intent.getStringExtra("replyclick");
        good = intent.getIntExtra("replygood",0);
        Drawable drawable;
        // The like icon and colour reflect the state passed in: "false" shows the grey icon, any
        // other value shows the highlighted one.
        if (isClick.equals("false")){
            drawable = getDrawable(R.mipmap.grey_good);
            tvGood.setTextColor(getResources().getColor(R.color.commentNumColor));
        }else{
            drawable = getDrawable(R.mipmap.maincolorgrey_good);
            tvGood.setTextColor(getResources().getColor(R.color.selectColor));
        }
        drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvGood.setCompoundDrawables(drawable,null,null,null);
        tvGood.setText(String.valueOf(good));
        tvGood.setOnClickListener(this);

        tvComment = fd(R.id.tv_commentnum);
        tvComment.setOnClickListener(this);

        ivDialog = fd(R.id.iv_showdialog);
        ivDialog.setOnClickListener(this);

        rvComment = fd(R.id.rv_commentcontent);

        list = new ArrayList<>();
        // Paging callback with an empty body, so scrolling never fetches more; pages are loaded
        // only by getComment.
        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int count, int page) {}
        };

        adapter = new AllCommentAdapter(this,getSupportFragmentManager(),this, essayId, list, R.layout.rvitem_allcomment, onLoadListenerHelper);
        //处理点赞问题
        adapter.setOnItemGoodListener(position -> adapter.updateGoodNum(position));
        adapter.setHasStableIds(true);

        rvComment.setLayoutManager(new FullyLinearLayoutManager(this, false));
        rvComment.setAdapter(adapter);
        rvComment.setHasFixedSize(true);

        // Nested scrolling is off and the layout manager is built with false, so the list scrolls
        // with the page rather than on its own.
        rvComment.setNestedScrollingEnabled(false);

        ((SimpleItemAnimator) rvComment.getItemAnimator()).setSupportsChangeAnimations(false);

        // First load, with number still 0 and the list empty.
        new getComment().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No break here, so tapping the avatar falls through and opens the same user page as
            // the name.
            case R.id.civ_essayuserheadpic:

            case R.id.tv_essayusername:
                Intent intentTo = new Intent(AllcommentActivity.this, UserActivity.class);
                intentTo.putExtra("essayuserid", commentUserId);
                startActivity(intentTo);
                break;

            // BottomDialog takes its target through static fields, so they must be set before the
            // dialog is shown; type 3 with this reply id and article id.
            case R.id.iv_showdialog:
                BottomDialog.type = 3;
                BottomDialog.reportId = replyId;
                BottomDialog.essayId = essayId;
                BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_reportuser, this);
                bottomDialog.show(getSupportFragmentManager(), "reportuser");
                break;

            // A like is sent only when not yet liked, and isClick is then set to "true", so
            // further taps do nothing. The count is raised locally without waiting for the server.
            case R.id.tv_commentgoodnum:
                Drawable drawable;
                if (isClick.equals("false")){
                    drawable = getDrawable(R.mipmap.maincolorgrey_good);
                    tvGood.setTextColor(getResources().getColor(R.color.selectColor));
                    tvGood.setText(String.valueOf(good+1));
                    good = good + 1;
                    drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvGood.setCompoundDrawables(drawable,null,null,null);
                    // The key order must match the value order below: id is the article, uid the
                    // current user, reply the reply id.
                    key.add("id");
                    key.add("uid");
                    key.add("reply");
                    key.add("level");
                    key.add("salt");
                    key.add("sign");
                    key.add("time");
                    value.add(essayId + "");
                    value.add(myId + "");
                    value.add(replyId + "");
                    value.add(level + "");
                    value.add(salt + "");
                    value.add(sendSign + "");
                    // The time is sent in whole seconds: a reading of 5,432 ms becomes 5432 / 1000
                    // = 5.
                    value.add((TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000) + "");
                    new AsyncTaskHelper(this, key, value, "https://www.service.example/api/app/giveColumnLike").execute();
                    isClick = "true";
                }
                break;

            case R.id.tv_commentnum:
                // Replying needs a logged-in user. The reply screen opens as a quote of this
                // reply, and its result returns under request code 3.
                if (SPUtils.isLoginUser(AllcommentActivity.this)){
                    Intent intentComment = new Intent(AllcommentActivity.this, CommentActivity.class);
                    intentComment.putExtra("isquote", true);
                    intentComment.putExtra("quotename", name);
                    intentComment.putExtra("quotecontent", content);
                    intentComment.putExtra("essayid", essayId);
                    intentComment.putExtra("quoteid", replyId);
                    intentComment.putExtra("quotenum", level);
                    startActivityForResult(intentComment, 3);
                }else {
                    unLogin();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3 answered with result 3 counts. The page counter is reset and the list
        // cleared before the reload, so getComment rebuilds the list from the first page rather
        // than appending duplicates.
        if (requestCode == 3 && resultCode == 3){
            number = 0;
            list.clear();
            new getComment().execute();
            // Only a reply that was not itself a quote is counted and its text kept for
            // onBackPressed.
            if (!data.getBooleanExtra("quotecomment", false)) {
                isChange = "true";
                commentNum = commentNum + 1;
                newCon = data.getStringExtra("commentcon");
            }

        }
    }

    /**
     * Loads one page of replies to this reply: the dialog shows on the main thread, the request
     * runs in the background, and the response is read and bound back on the main thread.
     */
    private class getComment extends AsyncTask<String, String, String>{
        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadDialog.Builder builder = new LoadDialog.Builder(AllcommentActivity.this)
                    .setMessage("加载中")
                    .setCancelable(true)
                    .setCancelOutSide(false);
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                // id is the current user, pid the reply whose children are wanted, number the
                // page.
                FormBody formBody = new FormBody.Builder()
                        .add("id", myId + "")
                        .add("pid", replyId + "")
                        .add("number", number + "")
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.service.example/api/app/more_reply")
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
            try {
                if (response == null){
                    TopToast.initTopToast(AllcommentActivity.this, "网络延迟，请重新打开");
                    dialog.dismiss();
                    return;
                }
                // The body can be read only once, and here it is read on the main thread from the
                // buffer filled in doInBackground.
                String string = response.body().string();
                // Any body containing "System Error" is treated as server maintenance and not
                // parsed.
                if (string.contains("System Error")){
                    TopToast.initTopToast(AllcommentActivity.this, "系统维护，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                CommentMenu commentMenu = gson.fromJson(string, CommentMenu.class);
                dateBeans = commentMenu.getDate();
                // The server marks an empty result with a single entry whose id is 0, so the count
                // is set to 0 and number is not advanced.
                if (dateBeans.get(0).getId() == 0){
                    tvComment.setText("0");
                    initNavBar(true, R.drawable.ic_back, true, "0条回复", false, false);
                    dialog.dismiss();
                }else{
                    int size = dateBeans.size();
                    tvComment.setText(String.valueOf(size));
                    initNavBar(true, R.drawable.ic_back, true, size + "条回复", false, false);
                    // Each entry gets the article id before it joins the adapter's list, and the
                    // title shows the size of this page only.
                    for (int a = 0; a < size; a++){
                        dateBeans.get(a).setEssayId(essayId);
                        list.add(dateBeans.get(a));
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    // Moving to the next page only after a non-empty page keeps an empty reply
                    // from skipping a page number.
                    number = number + 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns result code 4 to the caller with the like state, the list position it was opened
     * from, and reply details when isChange is "true".
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        in.putExtra("change", isChange);
        if (isChange.equals("true")) {
            in.putExtra("comment", commentNum);
            // Which texts are sent depends on how many replies were written here. One: only the
            // new text as changecontenttwo. Two: changecontenttwo is the new text and
            // changecontent the last entry with an empty last name.
            if (commentNum > 1) {
                if (commentNum > 2) {
                    // Three or more: the page is scanned from the end for entries with an empty
                    // last name. The first found fills both extras, the second overwrites
                    // changecontenttwo and stops. With such entries at indices 4 and 2,
                    // changecontent is from 4 and changecontenttwo from 2.
                    int one = 0, two = 1;
                    for (int a = dateBeans.size() - 1; a >= 0; a--) {
                        CommentMenu.DateBean dateBean = dateBeans.get(a);
                        if (dateBean.getLast_name().isEmpty()) {
                            if (one == 0 && two == 1) {
                                in.putExtra("changecontent", dateBean.getContent());
                            }
                            in.putExtra("changecontenttwo", dateBean.getContent());
                            if (one == 1 && two == 2) {
                                break;
                            }
                            one++;
                            two++;
                        }
                    }
                } else{
                    in.putExtra("changecontenttwo", newCon);
                    // The loop keeps overwriting, so the last matching entry in page order wins.
                    for (int a = 0; a < dateBeans.size(); a++){
                        CommentMenu.DateBean dateBean = dateBeans.get(a);
                        if (dateBean.getLast_name().isEmpty()) {
                            in.putExtra("changecontent", dateBean.getContent());
                        }
                    }
                }
            } else{
                in.putExtra("changecontenttwo", newCon);
            }
        }
        // Sent as the string "true" or "false", matching how it was received.
        in.putExtra("good", isClick);
        in.putExtra("position", intent.getIntExtra("position", 0));
        setResult(4, in);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_allcomment;
    }
}
