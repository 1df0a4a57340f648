package com.ds.dingsheng.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.AgreementActivity;
import com.ds.dingsheng.activitys.FollowingActivity;
import com.ds.dingsheng.activitys.ImagepreviewActivity;
import com.ds.dingsheng.activitys.MedataActivity;
import com.ds.dingsheng.activitys.MynewsActivity;
import com.ds.dingsheng.activitys.SetupActivity;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.menus.MyNewsMenu;
import com.ds.dingsheng.menus.UserMenu;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.NumberUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.MyItem;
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

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private boolean refresh;

    private FrameLayout flMyNews;

    private CircleImageView civMeHeadPic;

    private RelativeLayout rlTomedata;

    private FragmentManager fm;
    private Fragment lastFragment;
    private FragmentTransaction ft;
    private MepostingFragment mepostingFragment;
    private MepostbackFragment mepostbackFragment;
    private MerecommendFragment merecommendFragment;
    private MecollectFragment mecollectFragment;

    private TextView tvMeName, tvMeSign;
    public String username, sign;
    private MyItem myIntegral, myRank, myFollow, myFans, myPosting, mypostback, myrecommend, mycollect;
    private ImageView ivSetUp;
    public int gender;

    private TextView tvRedDot;

    private List<String> urlList;
    public String urlhead;

    public static int followNum, beFollowNum, recommendNum, collectNum, replyNum;

    private int fans, systems;
    private String sum;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        flMyNews = fd(R.id.fl_mynews);
        flMyNews.setOnClickListener(this);
        tvRedDot = fd(R.id.tv_reddot);

        ivSetUp = fd(R.id.iv_setup);
        ivSetUp.setOnClickListener(this);

        rlTomedata = fd(R.id.rl_tomedata);

        rlTomedata.setOnClickListener(this);

        civMeHeadPic = fd(R.id.civ_mebigpiv);

        urlList = new ArrayList<>();
        civMeHeadPic.setOnClickListener(this);

        tvMeName = fd(R.id.tv_mename);
        tvMeSign = fd(R.id.tv_mysign);

        myIntegral = fd(R.id.my_integral);
        myRank = fd(R.id.my_rank);
        myRank.setOnClickListener(this);
        myFollow = fd(R.id.my_follow);
        myFollow.setOnClickListener(this);
        myFans = fd(R.id.my_fans);
        myFans.setOnClickListener(this);
        myPosting = fd(R.id.my_posting);
        myPosting.setOnClickListener(this);
        myPosting.setSelectColor();
        mypostback = fd(R.id.my_postback);
        mypostback.setOnClickListener(this);
        myrecommend = fd(R.id.my_recommend);
        myrecommend.setOnClickListener(this);
        mycollect = fd(R.id.my_collect);
        mycollect.setOnClickListener(this);

        new getUserData().execute();

        initContent();

        new getDot().execute();
    }

    private void initContent() {
        fm = getChildFragmentManager();
        mepostingFragment = new MepostingFragment();
        mepostbackFragment = new MepostbackFragment();
        merecommendFragment = new MerecommendFragment();
        mecollectFragment = new MecollectFragment();
        showFragment(mepostingFragment, "posting");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_mynews:
                Intent intent = new Intent(mContext, MynewsActivity.class);
                intent.putExtra("fannum", fans);
                intent.putExtra("systemnum", systems);
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_setup:
                startActivity(new Intent(mContext, SetupActivity.class));
                break;
            case R.id.rl_tomedata:
                Intent mIntent = new Intent(mContext, MedataActivity.class);
                mIntent.putExtra("userName", username);
                mIntent.putExtra("headPic", urlhead);
                mIntent.putExtra("gender", gender);
                mIntent.putExtra("sign", sign);
                startActivityForResult(mIntent, 1);
                break;
            case R.id.my_posting:
                showFragment(mepostingFragment, "posting");
                myPosting.setSelectColor();
                mypostback.setUnSelectColor();
                myrecommend.setUnSelectColor();
                mycollect.setUnSelectColor();
                break;
            case R.id.my_postback:
                showFragment(mepostbackFragment, "postback");
                myPosting.setUnSelectColor();
                mypostback.setSelectColor();
                myrecommend.setUnSelectColor();
                mycollect.setUnSelectColor();
                break;
            case R.id.my_recommend:
                showFragment(merecommendFragment, "recommend");
                myPosting.setUnSelectColor();
                mypostback.setUnSelectColor();
                myrecommend.setSelectColor();
                mycollect.setUnSelectColor();
                break;
            case R.id.my_collect:
                showFragment(mecollectFragment, "collect");
                myPosting.setUnSelectColor();
                mypostback.setUnSelectColor();
                myrecommend.setUnSelectColor();
                mycollect.setSelectColor();
                break;
            case R.id.my_fans:
                showFollowing("befollowed");
                break;
            case R.id.my_follow:
                showFollowing("following");
                break;
            case R.id.civ_mebigpiv:
                Intent viewHeadPicIntent = new Intent(mContext, ImagepreviewActivity.class);
                viewHeadPicIntent.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);
                viewHeadPicIntent.putExtra("start_item_position", 0);
                viewHeadPicIntent.putExtra("start_item_image_position", 0);
                mContext.startActivity(viewHeadPicIntent);
                break;
            case R.id.my_rank:
                Intent toRank = new Intent(mContext, AgreementActivity.class);
                toRank.putExtra("toagreementkey", "rank");
                startActivity(toRank);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 2) {
                username = data.getStringExtra("userName");
                tvMeName.setText(username);
                urlList.clear();
                urlhead = data.getStringExtra("headPic");
                if (!urlhead.contains("http"))
                    urlhead = "https://www.site-one.example" + urlhead;
                urlList.add(urlhead);
                if (ActivityHelper.isSurvive(getActivity())) {
                    Glide.with(mContext).load(urlhead).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).fallback(R.mipmap.default_img).into(civMeHeadPic);
                }
                gender = data.getIntExtra("gender", 0);
                sign = data.getStringExtra("sign");
                tvMeSign.setText(sign);
            }
        }
        if (requestCode == 2) {
            new getDot().execute();
        }
    }

    private void showFollowing(String key) {
        Intent intent = new Intent(mContext, FollowingActivity.class);
        intent.putExtra("showfollow", key);
        intent.putExtra("userorme", "me");
        intent.putExtra("showfollownum", followNum);
        intent.putExtra("showbefollownum", beFollowNum);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            new getUserData().execute();
            new getDot().execute();
        }
    }

    private void showFragment(Fragment targetFragment, String tag) {
        ft = fm.beginTransaction();
        Fragment isFragment = fm.findFragmentByTag(tag);
        if (lastFragment != null) {
            ft.hide(lastFragment);
        }
        if (isFragment == null) {
            ft.add(R.id.fg_classicontent, targetFragment, tag);
        } else {
            ft.show(targetFragment);
        }
        lastFragment = targetFragment;
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (refresh) {
            new getUserData().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refresh = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    private class getUserData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("id", "" + myId)
                        .add("new_id", "" + myId)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", "" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.api-two.example/api/app/person_center")
                        .post(body)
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
                if (response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                s = response.body().string();
                if (s.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                if (s.contains("\"id\":0")) {
                    TopToast.initTopToast(mContext, "您的账号异常，请重新登录");
                    return;
                }
                // the user object comes as a single object; wrap it in an array so it parses as a list
                s = s.substring(0, 8) + "[" + s.substring(8, s.length() - 1) + "]}";
                UserMenu userMenu = new Gson().fromJson(s, UserMenu.class);
                List<UserMenu.DateBean> menuList = userMenu.getDate();
                UserMenu.DateBean mMenu = menuList.get(0);
                if (mMenu.getId() == 0) {
                    return;
                }
                username = mMenu.getName();
                if (!SPUtils.getUserName(mContext).equals(username)) {
                    SPUtils.changeName(mContext, username);
                }
                try {
                    username = EmojiUtil.emojiRecovery(username);
                    tvMeName.setText(username);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String cPhone = mMenu.getPhone();
                if (!SPUtils.getLoginUser(mContext).equals(cPhone)) {
                    SPUtils.changePhone(mContext, cPhone);
                }
                urlList.clear();
                if (mMenu.getPicture().isEmpty()) {
                    civMeHeadPic.setImageResource(R.mipmap.default_img);
                    urlhead = "/static/admin/images/oimg.jpg";
                } else {
                    urlhead = mMenu.getPicture().replace("\\", "//");
                    if (!urlhead.contains("http"))
                        urlhead = "https://www.site-one.example" + urlhead;
                    if (ActivityHelper.isSurvive(getActivity())) {
                        Glide.with(mContext).load(urlhead).placeholder(R.mipmap.default_img).error(R.mipmap.default_img).into(civMeHeadPic);
                    }
                }
                urlList.add(urlhead);
                sign = mMenu.getSelf();
                try {
                    sign = EmojiUtil.emojiRecovery(sign);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (sign.isEmpty()) {
                    tvMeSign.setText(mContext.getResources().getString(R.string.sign));
                } else {
                    tvMeSign.setText(sign);
                }
                followNum = mMenu.getFans();
                myFollow.setNumber(followNum + "");
                beFollowNum = mMenu.getUp();
                myFans.setNumber(beFollowNum + "");
                myRank.setNumber(mMenu.getLevel() + "");
                myPosting.setNumber(mMenu.getPost_num() + "");
                recommendNum = mMenu.getForward_number();
                myrecommend.setNumber(recommendNum + "");
                collectNum = mMenu.getCollect_num();
                mycollect.setNumber(collectNum + "");
                replyNum = mMenu.getReply_total();
                mypostback.setNumber(replyNum + "");
                sum = mMenu.getSum();
                // abbreviate points: "w" above ten thousand, "k" above one thousand
                if (Double.parseDouble(sum) > 10000) {
                    sum = NumberUtil.getAbbreviatedNum(Double.parseDouble(sum), 10000) + "";
                    myIntegral.setNumber(sum.substring(0, sum.indexOf(".") + 2) + "w");
                } else if (Double.parseDouble(sum) > 1000) {
                    sum = NumberUtil.getAbbreviatedNum(Double.parseDouble(sum), 1000) + "";
                    myIntegral.setNumber(sum.substring(0, sum.indexOf(".") + 2) + "k");
                } else {
                    myIntegral.setNumber(sum.substring(0, sum.indexOf(".") + 2));
                }
                gender = mMenu.getSex();

                String cWechat = mMenu.getWechat();
                if (cWechat.isEmpty()) {
                    SPUtils.removeWechat(mContext);
                } else if (!cWechat.equals("null"))
                    if (!cWechat.equals(SPUtils.getWechat(mContext)))
                        SPUtils.saveWechat(mContext, cWechat);

                String cEmail = mMenu.getEmail();
                if (cEmail.isEmpty()) {
                    SPUtils.removeEmail(mContext);
                } else if (!cEmail.equals("null"))
                    if (!cEmail.equals(SPUtils.getEmail(mContext)))
                        SPUtils.saveEmail(mContext, cEmail);

                String cQq = mMenu.getQq();
                if (cQq.isEmpty()) {
                    SPUtils.removeQq(mContext);
                } else if (!cQq.equals("null"))
                    if (!cQq.equals(SPUtils.getQq(mContext)))
                        SPUtils.saveQq(mContext, cQq);
                SPUtils.saveIsHavePw(mContext, mMenu.getPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class getDot extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        private Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("id", "" + myId)
                        .add("salt", salt)
                        .add("sign", sendSign)
                        .add("time", "" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000)
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.api-two.example/api/app/my_news")
                        .post(body)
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
                if (response == null) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                s = response.body().string();
                if (s.contains("System Error")) {
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    return;
                }
                MyNewsMenu newData = new Gson().fromJson(s, MyNewsMenu.class);
                fans = newData.getFans_number();
                systems = newData.getNews_number();
                if (fans == 0 && systems == 0 && newData.getReply_number() == 0)
                    tvRedDot.setVisibility(View.GONE);
                else
                    tvRedDot.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
