/*
 * Product detail screen with an image pager and page counter, horizontal strips of filler items, a
 * stacked image list, and a header whose opacity and tab selection follow the scroll position.
 * initView binds the views and installs the pager adapter; initDate then fills the content and
 * wires the pager, refresh and scroll listeners, and finally the title is read from the "title"
 * intent extra. The tab radio buttons sp, pl and xq both reflect the scroll position and scroll to
 * their section when tapped, using the same heights of vp, line1, line2, line3 and top.
 */
package com.ds.dingsheng.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.MainActivity;
import com.ds.dingsheng.utils.SPUtils;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout horizontalLinear, horizontalLinear2, imgLayout;
    private ViewPager vp;
    private ScrollView sl;
    private TextView yunfei, num, seeall;
    /**
     * Color resources drawn as the pager pages and as the stacked images; their count, 4, sets the
     * page count and the counter's denominator.
     */
    int[] imglist = {R.color.gray, R.color.whiteqqBg, R.color.whiteSinaBg, R.color.whiteWechatBg};
    private SwipeRefreshLayout refresh;
    private ImageButton backtop, back, gou;
    private RelativeLayout top;
    private TextView shoptitle;
    private RadioGroup shoprg;
    private RadioButton sp, pl, xq;
    private ImageView shopcat;
    LinearLayout line1,line2,line3;

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //半透明白色状态栏，状态栏图标使用深色
            getWindow().setStatusBarColor(Color.parseColor("#99ffffff"));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        horizontalLinear = fd(R.id.horizontalLinear);
        horizontalLinear2 = fd(R.id.horizontalLinear2);
        vp = fd(R.id.vp);
        sl = fd(R.id.sl);
        yunfei = fd(R.id.yunfei);
        num = fd(R.id.num);
        imgLayout = fd(R.id.imglist);
        refresh = fd(R.id.refresh);
        backtop = fd(R.id.backtop);
        top = fd(R.id.top);
        shoptitle = fd(R.id.shoptitle);
        back = fd(R.id.back);
        seeall = fd(R.id.seeall);
        gou = fd(R.id.gou);
        shoprg = fd(R.id.shoprg);
        sp = fd(R.id.sp);
        sp.setOnClickListener(this);
        pl = fd(R.id.pl);
        pl.setOnClickListener(this);
        xq = fd(R.id.xq);
        xq.setOnClickListener(this);
        shopcat = fd(R.id.shopcat);
        shopcat.setOnClickListener(this);
        line1=fd(R.id.line1);
        line2=fd(R.id.line2);
        line3=fd(R.id.line3);
        // The header starts fully transparent; the scroll listener raises its alpha as the page
        // moves.
        top.getBackground().setAlpha(0);
        ViewPagerAdaption2 pagerAdaption2 = new ViewPagerAdaption2();
        vp.setAdapter(pagerAdaption2);

        initDate();

        backtop.setOnClickListener(this);
        seeall.setOnClickListener(this);
        back.setOnClickListener(this);
        gou.setOnClickListener(this);

        // This is the value IndexListViewAdapter puts in the "title" extra.
        Intent data=getIntent();
        shoptitle.setText(data.getStringExtra("title"));
    }

    private void initDate() {
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.recycler_view_item, horizontalLinear, false);
            TextView tv = (TextView) view.findViewById(R.id.username);
            tv.setText("some info " + i);
            horizontalLinear.addView(view);
        }
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.horizontalscrollview_item, horizontalLinear2, false);
            ImageView shoimg = view.findViewById(R.id.shopimg2);
            shoimg.setBackgroundColor(getResources().getColor(R.color.gray));
            TextView shoptitle = view.findViewById(R.id.shoptitle2);
            shoptitle.setText("android设置控件样式（边框颜色，圆角）和图片样式（圆角）" + i);
            horizontalLinear2.addView(view);
        }
        // Night mode draws the label in light grey and day mode in black; the rest of the text
        // comes from R.string.yunfei.
        if (SPUtils.getNight(this)==true) {
            yunfei.setText(Html.fromHtml("<font color='#cfcfcf'>运费说明：</font>" + getResources().getString(R.string.yunfei)));
        } else {
            yunfei.setText(Html.fromHtml("<font color='#000'>运费说明：</font>" + getResources().getString(R.string.yunfei)));
        }
        // The counter is one-based: page 0 shows "1/4" and page 3 shows "4/4" for the four entries
        // of imglist.
        num.setText("1/" + imglist.length);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                num.setText(1 + position + "/" + imglist.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each image fills the width and is appended below the previous one in imgLayout.
        for (int i = 0; i < imglist.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setImageResource(imglist[i]);
            imgLayout.addView(imageView);

        }
        refresh.setColorSchemeColors(getResources().getColor(R.color.pink));
        // The spinner keeps running until refreshData stops it.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                         @Override
                                         public void onRefresh() {
                                             refreshData();
                                             Toast.makeText(InformationActivity.this, "刷新", Toast.LENGTH_SHORT).show();
                                         }
                                     }
        );
        sl.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // backtop appears once the scroll passes the full pager height and the tab bar
                // once it passes half; with a 600px pager the tabs show from 300 and the button
                // from 600.
                if (scrollY >= vp.getHeight()) {
                    backtop.setVisibility(View.VISIBLE);

                } else {
                    backtop.setVisibility(View.GONE);
                }
                if (scrollY >= vp.getHeight()/2) {
                    shoprg.setVisibility(View.VISIBLE);

                } else {
                    shoprg.setVisibility(View.INVISIBLE);

                }

                // Alpha follows scrollY one to one until it reaches the maximum of 255: scrollY
                // 100 gives alpha 100, and scrollY 400 stays at 255.
                if (scrollY <=255) {
                    // 通过scrollView的滑动控制标题的透明度
                    top.getBackground().setAlpha(scrollY);
                } else {
                    top.getBackground().setAlpha(255);
                }
                // The first bound is the top of the comment section under the header, the point pl
                // scrolls to; the second is the sum xq scrolls to, so tapping a tab leaves that
                // same tab checked.
                if (scrollY < vp.getHeight() +line1.getHeight()-top.getHeight()){
                    sp.setChecked(true);
                } else if (scrollY < line1.getHeight()+line2.getHeight()+line3.getHeight()+vp.getHeight()){
                    pl.setChecked(true);
                }else {
                    xq.setChecked(true);
                }
            }
        });
        // Checks the first tab before any scroll event has fired.
        sp.setChecked(true);
    }

    class ViewPagerAdaption2 extends PagerAdapter {

        @Override
        public int getCount() {
            return imglist.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // getCount equals imglist.length, so position is already in range and pos equals
            // position; the toast shows this zero-based index, so the first page reads 第0页 while
            // the counter reads 1/4.
            final int pos = position % imglist.length;
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(imglist[pos]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(container.getContext(), "第" + pos + "页", Toast.LENGTH_SHORT).show();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned as its key.
            container.removeView((View) object);
        }
    }

    /**
     * Waits two seconds on a background thread, then on the UI thread shows a completion toast and
     * stops the spinner started by the pull gesture; if the sleep is interrupted, the trace is
     * printed and the spinner still stops.
     */
    private void refreshData() {
        new Thread(new Runnable() {
            public void run() {
                try {

                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InformationActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
                        refresh.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtop:
            // backtop falls through to sp, so both scroll the page to the top.
            case  R.id.sp:
                sl.fullScroll(ScrollView.FOCUS_UP);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.seeall:
                break;
            case R.id.gou:
                Intent intent=new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the current task before MainActivity
                // starts, so this screen and those below it are removed and back does not return
                // here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            // The scroll is posted to sl's message queue, so it runs after any pending layout,
            // when the measured heights it uses are current.
            case R.id.pl:
                // 将ScrollView滑到评论区的位置
                sl.post(new Runnable() {
                    public void run() {
                        sl.scrollTo(0, line1.getHeight()+vp.getHeight()-top.getHeight());
                    }
                });
                break;
            case R.id.shopcat:
                startActivity( new Intent(this,ShopCatActivity.class));
                break;
            case R.id.xq:
                // The target is line1 plus line2 plus line3 plus the pager height, the same total
                // at which the scroll listener switches to xq.
                sl.post(new Runnable() {
                    public void run() {
                        sl.scrollTo(0,line1.getHeight()+line2.getHeight()+line3.getHeight()+vp.getHeight());
                    }
                });
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information;
    }

}
