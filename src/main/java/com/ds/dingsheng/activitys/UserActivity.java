/*
 * Shows another user's profile: it builds four tabs over a ViewPager, reads the target user id
 * from the launching intent, and runs a background POST whose reply is reshaped, parsed with Gson
 * into UserMenu, and used to fill the name, avatar, level, counters and follow button. A click on
 * the follow button changes the button's look at once and posts a follow request through
 * AsyncTaskHelper, and Back returns result code 5 with the clicked state and the list position.
 * The static userId is shared by every open instance, so onResume restores it from this page's own
 * intent, and the opened counter lets onDestroy clear it only when the last instance closes.
 */
package com.ds.dingsheng.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.TabLayoutPagerAdapter;
import com.ds.dingsheng.fragments.UsercollectFragment;
import com.ds.dingsheng.fragments.UserpostbackFragment;
import com.ds.dingsheng.fragments.UserpostingFragment;
import com.ds.dingsheng.fragments.UserrecommendFragment;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.menus.UserMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;
import com.google.android.material.tabs.TabLayout;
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

public class UserActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvFollow;
    /**
     * True while the shown user is followed; set from the server reply and flipped after each
     * follow request is sent.
     */
    private boolean isFollow;
    private Drawable drawable;

    private CircleImageView mCivUserHead;
    private TextView mTvUserName;
    private List<String> urlList;
    public String urlhead;

    private TextView tvRank;

    private TextView tvPostingNum;
    private TextView tvRecommendNum;
    private TextView tvCollectNum;
    private TextView tvPostbackNum;
    /**
     * Static, so any other class reading it sees the counts of the most recently loaded profile.
     */
    public static int collectNum;
    public static int replyNum;

    private TabLayout mTabUsertab;
    private TabLayout.Tab mTab;
    private ViewPager mVpUserContent;
    private TabLayoutPagerAdapter mTabUserAdapter;
    private List<String> mListTabtitle;
    private List<Fragment> mListUserFg;

    private TextView mTvFollowing;
    private TextView mTvFollowingNum;
    private TextView mTvBeFollowed;
    private TextView mTvBeFollowedNum;
    /**
     * Static and overwritten by each UserActivity that starts, so nested profile pages must
     * restore it themselves.
     */
    public static int userId;
    private static int opened;   // 还开着的用户主页数
    private Intent mIntent;
    private Dialog dialog;
    /**
     * Stays empty until the follow button is pressed, then holds "true" or "false" for the state
     * just chosen; onBackPressed sends it back to the caller.
     */
    private String isClick = "";
    public static int followNum;
    public static int beFollowNum;
    /**
     * The key and value lists are parallel: the key at index i is sent with the value at index i.
     */
    private List<String> key;
    private List<String> value;
    protected int t = 1;
    @Override
    protected void initView() {
        initNavBar(true, R.drawable.ic_back, false, "", false, true);
        tvFollow = fd(R.id.tv_right);
        drawable = getDrawable(R.mipmap.add);// 这里的drawable是获取到的一个图片作为文字左边的小图标
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置一下边界，否则看不到图片
        mCivUserHead = fd(R.id.civ_userpic);
        mTvUserName = fd(R.id.tv_username);
        urlList = new ArrayList<>();
        tvRank = fd(R.id.tv_userrank);
        tvPostingNum = fd(R.id.tv_postingnum);
        tvRecommendNum = fd(R.id.tv_recommendnum);
        tvCollectNum = fd(R.id.tv_collectnum);
        tvPostbackNum = fd(R.id.tv_postbacknum);
        mTabUsertab = fd(R.id.tab_user);
        mVpUserContent = fd(R.id.vp_usercontent);
        mListTabtitle = new ArrayList<>();
        mListUserFg = new ArrayList<>();
        // The adapter is given the two lists while they are still empty; initData fills them
        // before setAdapter is called.
        mTabUserAdapter = new TabLayoutPagerAdapter(getSupportFragmentManager(),mListUserFg,mListTabtitle);
        mTvFollowing = fd(R.id.tv_following);
        mTvFollowingNum = fd(R.id.tv_followingnum);
        mTvBeFollowed = fd(R.id.tv_befollowed);
        mTvBeFollowedNum = fd(R.id.tv_befollowednum);
        mTvFollowing.setOnClickListener(this);
        mTvFollowingNum.setOnClickListener(this);
        mTvBeFollowed.setOnClickListener(this);
        mTvBeFollowedNum.setOnClickListener(this);
        initData();
    }

    /**
     * Fills the tab titles and fragments in matching order, so title i labels fragment i.
     */
    private void initData() {
        mListTabtitle.add("发帖");
        mListTabtitle.add("推荐");
        mListTabtitle.add("收藏");
        mListTabtitle.add("回帖");

        mListUserFg.add(new UserpostingFragment());
        mListUserFg.add(new UserrecommendFragment());
        mListUserFg.add(new UsercollectFragment());
        mListUserFg.add(new UserpostbackFragment());

        for (int i = 0; i < mListTabtitle.size(); i++) {
            mTab = mTabUsertab.newTab();
            mTab.setText(mListTabtitle.get(i).trim());
            mTabUsertab.addTab(mTab, i);
        }
        mVpUserContent.setAdapter(mTabUserAdapter);
        mTabUsertab.setupWithViewPager(mVpUserContent);
        mIntent = getIntent();
        // With no extra, the id defaults to 0.
        userId = mIntent.getIntExtra("essayuserid",0);
        // Paired with the decrement in onDestroy.
        opened++;
        new getUserData().execute();
        // On one's own profile the follow button is hidden and gets no click listener.
        if(userId==myId){
            tvFollow.setVisibility(View.GONE);
        }
        else {
            tvFollow.setOnClickListener(this);
        }
        mCivUserHead.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The caller reads "isfollow" as "", "true" or "false" and gets back the position it
        // passed in, or 0 if it passed none.
        Intent intent = new Intent();
        intent.putExtra("isfollow", isClick);
        intent.putExtra("position",mIntent.getIntExtra("position",0));
        setResult(5, intent);
        finish();
    }
    /**
     * Runs in three steps. onPreExecute shows a loading dialog on the UI thread, doInBackground
     * stores the HTTP Response in a field, and onPostExecute parses that field on the UI thread.
     * The String result is always null and is not used.
     */
    private class getUserData extends AsyncTask<String, String, String> {

        private OkHttpClient client;
        private Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadDialog.Builder builder = new LoadDialog.Builder(UserActivity.this)
                    .setMessage("加载中")
                    .setCancelable(true)
                    .setCancelOutSide(false);
            // Kept in the activity field so onPostExecute can dismiss it.
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The time parameter is in whole seconds, so a clock reading of 5500 ms is sent as 5.
            try {
                // 创建OkHttpClient对象
                client = new OkHttpClient();
                // 创建RequestBody，用于构建POST请求的参数
                FormBody requestBody = new FormBody.Builder()
                        .add("new_id", "" + myId)
                        .add("id", "" + userId)
                        .add("salt",salt)
                        .add("sign",sendSign)
                        .add("time", "" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000)
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.forum.example/api/app/person_center")
                        .post(requestBody)
                        .build();
                // 发送请求并获取响应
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
                if(response==null){
                    TopToast.initTopToast(UserActivity.this,"系统维护，请稍后重试");
                    dialog.dismiss();
                    return;
                }
                String responseJson = response.body().string();
                // Wraps the value after the first 8 characters in an array so it fits the
                // list-typed field in UserMenu. For example, {"date":{"name":"a"}} becomes
                // {"date":[{"name":"a"}]}. This relies on the key and colon taking exactly 8
                // characters with no leading whitespace. A body shorter than 9 characters throws
                // StringIndexOutOfBoundsException, which the handler below logs.
                String responseData = responseJson.substring(0, 8) + "[" + responseJson.substring(8, (responseJson.length()) - 1) + "]}";
                Gson gson = new Gson();
                UserMenu jsonDate = gson.fromJson(responseData, UserMenu.class);
                // Only the first element of the wrapped list is used.
                UserMenu.DateBean date = jsonDate.getDate().get(0);
                String name = date.getName();
                // A null name is taken to mean the user does not exist; the dialog is dismissed
                // before returning.
                if(name==null){
                    TopToast.initTopToast(UserActivity.this,"用户不存在");
                    dialog.dismiss();
                    return;
                }
                // If the conversion throws, the name shown is the raw string from the server.
                try {
                    name = EmojiUtil.emojiRecovery(name);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mTvUserName.setText(name);
                // With no picture, the stored path is a relative server path; the preview screen
                // receives that path, not a full URL.
                if (date.getPicture().isEmpty()) {
                    mCivUserHead.setImageResource(R.mipmap.default_img);
                    urlhead = "/static/admin/images/oimg.jpg";
                } else {
                    urlhead = date.getPicture();
                    // A value containing "https" is treated as absolute, and only its backslashes
                    // change. Otherwise the image host is prepended: "\a\b.jpg" becomes the host
                    // followed by "//a//b.jpg".
                    if (urlhead.contains("https")){
                        urlhead = urlhead.replace("\\","//");
                    }else {
                        urlhead = "https://img.forum.example" + urlhead.replace("\\","//");
                    }

                    //activity是否被销毁
                    if (ActivityHelper.isSurvive(UserActivity.this)) {
                        Glide.with(UserActivity.this).load(urlhead)
                                .placeholder(R.mipmap.default_img)//在图片没加载出来前显示的图片
                                .error(R.mipmap.default_img)//加载过程中出现错误则显示set的图片
                                .fallback(R.mipmap.default_img)//当model为null则显示set的图片
                                .into(mCivUserHead);
                    }

                }
                // urlList is the list the avatar click sends to the preview screen; until this
                // line runs it is empty.
                urlList.add(urlhead);
                String isFollower = date.getOther_follow();
                // Only the exact string "false" counts as not following; any other value shows
                // "取消关注".
                if (isFollower.equals("false")) {
                    tvFollow.setText(" 关注");
                    isFollow = false;
                    tvFollow.setCompoundDrawables(drawable, null, null, null);
                } else {
                    tvFollow.setText("取消关注");
                    tvFollow.setGravity(Gravity.CENTER);
                    tvFollow.setCompoundDrawables(null, null, null, null);
                    isFollow = true;
                }
                // These statics are also forwarded to FollowingActivity by toFollowing.
                followNum = date.getFans();
                mTvFollowingNum.setText(String.format(".%d",followNum));
                beFollowNum = date.getUp();
                mTvBeFollowedNum.setText(String.format(".%d",beFollowNum));
                tvRank.setText(String.format("Lv.%d", date.getLevel()));

                tvPostingNum.setText(String.valueOf(date.getPost_num()));
                tvRecommendNum.setText(String.valueOf(date.getForward_number()));
                collectNum = date.getCollect_num();
                tvCollectNum.setText(String.valueOf(collectNum));
                replyNum = date.getReply_total();
                tvPostbackNum.setText(String.valueOf(replyNum));
                dialog.dismiss();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_userpic:
                /**
                 * 用于点击图片跳转大图
                 */
                Intent intent = new Intent(UserActivity.this, ImagepreviewActivity.class);
                // The cast holds because urlList is created as an ArrayList in initView.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);//传的是原图
                intent.putExtra("start_item_position", 0);//图片在帖子详情里面的位置，与传过去的image-list中position对应
                intent.putExtra("start_item_image_position", 0);//第几张原图,
                startActivity(intent);
                break;
            case R.id.tv_right:
                // Users who are not logged in are sent to unLogin, and nothing is requested.
                if (SPUtils.isLoginUser(this)) {
                    // The button shows the new state before the request is sent, and isFollow is
                    // flipped only after the task starts.
                    if (isFollow) {//已经关注
                        isClick = "false";
                        tvFollow.setText(" 关注");
                        tvFollow.setGravity(Gravity.NO_GRAVITY);
                        tvFollow.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        isClick = "true";
                        tvFollow.setText("取消关注");
                        tvFollow.setGravity(Gravity.CENTER);
                        tvFollow.setCompoundDrawables(null, null, null, null);
                    }
                    key = new ArrayList<>();
                    key.add("id");
                    key.add("fllow_id");
                    key.add("salt");
                    key.add("sign");
                    key.add("time");
                    value = new ArrayList<>();
                    // The order must match the key list: id, fllow_id, salt, sign, time.
                    value.add(myId + "");
                    value.add(""+userId);
                    value.add("" + salt);
                    value.add( "" + sendSign);//签名
                    value.add("" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000);
                    // AsyncTaskHelper receives this activity, the two parallel lists and the
                    // follow endpoint.
                    new AsyncTaskHelper(this, key, value, "https://api.forum.example/api/app/following").execute();
                    // Flipped whatever the request's outcome, so the next click sends the opposite
                    // change.
                    isFollow = !isFollow;
                } else {
                    unLogin();
                }

                break;

            case R.id.tv_following:
            case R.id.tv_followingnum:
                toFollowing("following");
                break;
            case R.id.tv_befollowed:
            case R.id.tv_befollowednum:
                toFollowing("befollowed");
                break;

        }
    }

    /**
     * Request code 4 is the one onActivityResult checks for. The mode string is either "following"
     * or "befollowed".
     */
    private void toFollowing(String followed) {
        //跳转到关注页面
        Intent intent = new Intent(this,FollowingActivity.class);
        intent.putExtra("showfollow",followed);
        intent.putExtra("userorme","user");
        intent.putExtra("showfollownum",followNum);
        intent.putExtra("showid",userId);
        intent.putExtra("showbefollownum",beFollowNum);
        startActivityForResult(intent,4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply for request code 4 with result code 4 replaces userId; the id defaults to 0
        // if the extra is missing.
        if(requestCode==4&&resultCode==4){
            userId = data.getIntExtra("essayuserid",0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从另一个用户主页回来时，userId 换回本页的用户
        userId = mIntent.getIntExtra("essayuserid",0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared static id is zeroed only when no other UserActivity is still open.
        if (--opened == 0) userId = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }
}
