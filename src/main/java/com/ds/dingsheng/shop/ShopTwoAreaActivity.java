/*
 * Shows one category's products as 30 placeholder items in a RecyclerView, each titled with the
 * current sort label. initView wires the click handlers, builds the list, and builds the two popup
 * windows once. Each sort button calls initDate with a label, and initDate refills the list that
 * every adapter here shares. The layout button swaps between a one-column LinearLayoutManager and
 * a two-span StaggeredGridLayoutManager, each with its own item layout, and records the choice in
 * isBuju. A right-side filter popup dims the whole window, while a dropdown under rb1 picks one of
 * two labels and darkens only the content view.
 */
package com.ds.dingsheng.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Product list for one second-level category. The sort buttons' toggle states are kept in static
 * fields, so they are shared by every instance of this screen; the list layout (one column or
 * two-column grid) belongs to each instance.
 */
public class ShopTwoAreaActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;

    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    /**
     * Two-state toggle for rb1: when true, the next rb1 click shows the up icon and opens the
     * dropdown; when false, it shows the down icon and sets itself true.
     */
    private static boolean isCheck=false;
    /**
     * Direction toggle for rb3: each click flips it, so price sorting alternates between the
     * moneyup and moneydown icons and their two labels.
     */
    private static boolean isCheck2=false;
    /**
     * True while tworecycler holds a LinearLayoutManager, false while it holds a
     * StaggeredGridLayoutManager; initDate and the back-to-top button cast the layout manager
     * according to this flag, so it must change together with setLayoutManager.
     */
    private boolean isBuju = true;
    private ImageButton shopbacktop;

    private ImageView listbuju;
    private ShopTwoAreaAdapter areaAdapter;

    private TextView screen;
    private RelativeLayout top;
    private RecyclerView tworecycler;
    private View content;
    private ImageView twoback;
    private TextView twotitle;
    /**
     * Shared by every adapter built in this screen; initDate changes it in place, so an adapter
     * created later by the layout toggle sees the same items.
     */
    private List<ShopTwoAreaClass> lists=new ArrayList<>();
    private TextView nowhave;
    /**
     * Starts false, so the first click on nowhave turns it gray and the next turns it back to
     * pink.
     */
    private boolean NowisClick=false;

    private ImageView find;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_two_area;
    }
    @Override
    protected void initView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        radioGroup=fd(R.id.radio1);

        rb1 = fd(R.id.rb1);
        rb2 = fd(R.id.rb2);
        rb3 = fd(R.id.rb3);

        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        listbuju = fd(R.id.listbuju);
        listbuju.setOnClickListener(this);

        screen = fd(R.id.screen);
        screen.setOnClickListener(this);
        top = fd(R.id.top);

        tworecycler = fd(R.id.tworecycler);
        twotitle = fd(R.id.twotitle);

        twoback = fd(R.id.twoback);

        twoback.setOnClickListener(this);
        nowhave=fd(R.id.nowhave);

        nowhave.setOnClickListener(this);
        shopbacktop = fd(R.id.shopbacktop);
        shopbacktop.setOnClickListener(this);
        find = fd(R.id.find);

        find.setOnClickListener(this);

        content = fd(R.id.content);
        // The adapter and layout manager must be set before initDate runs, because initDate
        // notifies the adapter and casts the layout manager.
        areaAdapter=new ShopTwoAreaAdapter(lists,this,R.layout.two_shop_item);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);

        tworecycler.setLayoutManager(linearLayoutManager);
        tworecycler.setAdapter(areaAdapter);
        //列表布局与LinearLayoutManager保持一致
        isBuju=true;

        //radioGroup选中项变化时重置其他按钮的图标
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // When the checked item changes, Android fires this before the clicked button's
                // own click listener, so both toggles are reset first. For example, moving from
                // rb2 to rb1 sets isCheck false here; onClick then shows sdown2 and sets isCheck
                // true, and a second rb1 click (no check change) opens the dropdown.
                if (id == R.id.rb1) {
                    radiobtnimg(rb3,R.mipmap.demoney);
                    isCheck=false;
                    isCheck2=false;
                } else if (id == R.id.rb3) {
                    radiobtnimg(rb1,R.mipmap.sdown);
                    isCheck2=false;
                    isCheck=false;
                } else if (id == R.id.rb2) {
                    radiobtnimg(rb1,R.mipmap.sdown);
                    radiobtnimg(rb3,R.mipmap.demoney);
                    isCheck=false;
                    isCheck2=false;
                }
                Log.i("选择",id+"");
            }
        });

        // Fills the list with the default label before the popups are built; the title comes from
        // the "twotitle" extra of the launching intent.
        initDate("综合");
        initPopupWindow();
        bottominitPopupWindow();
        Intent intent=getIntent();
        twotitle.setText(intent.getStringExtra("twotitle"));

    }

    /**
     * Replaces the list with 30 items titled label plus index, so "新品" gives "新品0" through "新品29",
     * then scrolls to the first item.
     */
    private void initDate(String name) {
        lists.clear();
        areaAdapter.notifyDataSetChanged();
        for (int i=0;i<30;i++){
            ShopTwoAreaClass shopTwoAreaClass=new ShopTwoAreaClass(name+""+i);
            lists.add(shopTwoAreaClass);
        }
        // The cast must match the layout manager currently installed, which isBuju tracks.
        if (isBuju) {
            LinearLayoutManager linearLayoutManager=(LinearLayoutManager)tworecycler.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(0,0);
            linearLayoutManager.setStackFromEnd(false);
        }else {
            StaggeredGridLayoutManager staggeredGridLayoutManager=(StaggeredGridLayoutManager)tworecycler.getLayoutManager();
            staggeredGridLayoutManager.scrollToPositionWithOffset(0,0);

            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the drawable at the right end of the button; setCompoundDrawables draws with the bounds
     * the drawable already has, so they are set here to its minimum size first.
     */
    private void radiobtnimg(RadioButton rb, int drawable){
        Drawable drawable1= getResources().getDrawable(drawable);
        drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
        rb.setCompoundDrawables(null,null,drawable1,null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.twoback:
                finish();
                // The layout flag goes back to the one-column list as the screen closes.
                isBuju=true;
                break;
            case R.id.find:
                Intent intent=new Intent(this,ShopSearchActivity.class);
                startActivity(intent);
                break;
                case R.id.nowhave:
                   if (NowisClick==true){
                       nowhave.setTextColor(getResources().getColor(R.color.pink));
                       NowisClick=false;
                   }else {
                       nowhave.setTextColor(getResources().getColor(R.color.gray));
                       NowisClick=true;
                   }
                break;
            case R.id.listbuju:

                // The item layout is fixed when an adapter is built, so each switch builds a new
                // adapter over the same lists with the other layout, installs the matching layout
                // manager, flips the icon and flips isBuju.
                if (isBuju){
                    listbuju.setImageResource(R.mipmap.wange);
                    areaAdapter=new ShopTwoAreaAdapter(lists,this,R.layout.two_shop_item_vertical);
                    StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                    tworecycler.setLayoutManager(staggeredGridLayoutManager);
                    tworecycler.setAdapter(areaAdapter);
                    isBuju=false;

                }else if (!isBuju){
                    listbuju.setImageResource(R.mipmap.list);
                    areaAdapter=new ShopTwoAreaAdapter(lists,this,R.layout.two_shop_item);
                    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
                    tworecycler.setLayoutManager(linearLayoutManager);
                    tworecycler.setAdapter(areaAdapter);
                    isBuju=true;
                }


                break;
            case R.id.screen:
                // The popup is placed at the right edge, 500 px down; backgroundAlpha(0.5f) dims
                // the window until the popup's dismiss listener restores 1f.
                popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_shop_two_area,null),
                        Gravity.RIGHT,0,500);
                backgroundAlpha(0.5f);
                setstatuscolor();
                break;
            case R.id.shopbacktop:
                // Same scroll-to-top as in initDate, with the cast chosen by isBuju.
                if (isBuju==true){
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager)tworecycler.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(0,0);
                    linearLayoutManager.setStackFromEnd(false);
                }else {
                    StaggeredGridLayoutManager staggeredGridLayoutManager=(StaggeredGridLayoutManager)tworecycler.getLayoutManager();
                    staggeredGridLayoutManager.scrollToPositionWithOffset(0,0);
                    areaAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.rb1:
                // Trace while rb1 stays checked: with isCheck true the click shows sup, sets
                // isCheck false and opens the dropdown; dismissing the dropdown sets isCheck back
                // to true, so each later click opens it again.
                if (isCheck){
                    radiobtnimg(rb1,R.mipmap.sup);
                    isCheck=false;
                    popupWindow2.showAsDropDown(rb1);
                    backgroundAlpha2();
                }else if (!isCheck){
                    radiobtnimg(rb1,R.mipmap.sdown2);
                    isCheck=true;
                }

                // rb1's text is whichever label was last picked in the dropdown, so the list
                // reloads under that label.
                initDate(rb1.getText().toString());
                break;
            case R.id.rb2:
                initDate("新品");
                break;
            case R.id.rb3:
                // rb3 starts with isCheck2 false after any radio change, so its first click shows
                // moneyup and loads "价格低", and the next shows moneydown and loads "价格高".
                if (isCheck2){
                    Drawable drawable2= getResources().getDrawable(R.mipmap.moneydown);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    rb3.setCompoundDrawables(null,null,drawable2,null);
                    initDate("价格高");
                    isCheck2=false;
                }else if (!isCheck2){

                    Drawable drawable2= getResources().getDrawable(R.mipmap.moneyup);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    rb3.setCompoundDrawables(null,null,drawable2,null);
                    initDate("价格低");
                    isCheck2=true;
                }

                break;
        }

    }

    //设置状态栏的颜色
    private void setstatuscolor(){
        //版本判断
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and above the window is set to draw behind a transparent status bar. Below
            // that, a view as tall as the status bar is added to the decor view, and each call
            // adds another.
            Window window=getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                         | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor( Color.BLUE);
            decorView.addView(statusBarView, layoutParams);
        }
    }

    /**
     * Filled once by initDateRecycler and shown by the filter popup's three-column grid.
     */
    private List<IPClass> ipLists=new ArrayList<>();
    private String[] iptexts={"精灵宝可梦","动物","潮玩","虚拟公司","玩具","模型","游戏机","手办","电脑","手机"};
    //右侧弹出窗口使用popwindow
    private void initPopupWindow(){
        // The filter popup is the screen width minus 200 px wide and full height, and focusable.
        int widthPixels ;
        //弹出窗口宽度大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
         widthPixels = dm.widthPixels;
         //获取布局容器view
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.right_sidebar,null);
        //初始化PopupWindow容器
        popupWindow = new PopupWindow(popupWindowView,widthPixels-200,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                //利用反射获得popupWindow类中的mLayoutInScreen属性，并设置为true
                Field layoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                layoutInScreen.setAccessible(true);
                layoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        initPopupWindowView(popupWindowView);
        //弹出窗口进行动画的设置
        popupWindow.setAnimationStyle(R.style.MenuAnimationLeftRight);
        //窗口消失时恢复背景透明度
        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initPopupWindowView(View view){
        // Appends to ipLists on every call; it runs once per screen, through initView, so the grid
        // holds nine entries.
        initDateRecycler();
        RelativeLayout R1=(RelativeLayout)view.findViewById(R.id.R1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Top padding equal to the status bar height keeps the sidebar's content below the status
        // bar.
        R1.setPadding(0, getStatusBarHeight(), 0, 0);

        RecyclerView IPrecyclerview=(RecyclerView)view.findViewById(R.id.IPrecyclerview);

        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        IPrecyclerview.setLayoutManager(staggeredGridLayoutManager);

        // Declared final so the confirm and reset listeners below can use it.
        final IPAdapter adapter=new IPAdapter(ipLists,this);

        adapter.setOnItemClickLitener(new IPAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TextView textView, int position) {

            }
        });
        IPrecyclerview.setAdapter(adapter);
        TextView more=(TextView)view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ShopTwoAreaActivity.this,"hhh",Toast.LENGTH_SHORT).show();
            }
        });
        Button determine=(Button) view.findViewById(R.id.determine);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Shows in a toast the text that the adapter's getItemText returns.
            Toast.makeText(ShopTwoAreaActivity.this,adapter.getItemText(),Toast.LENGTH_SHORT).show();
            }
        });

        final EditText lowprice=(EditText)view.findViewById(R.id.lowprice);
        lowprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While a price field has focus its hint is cleared and it gets the rounded
                // background; on losing focus it returns to the light gray background and its
                // hint.
                if (b){
                    lowprice.setBackgroundResource(R.drawable.radius7_solid);
                    lowprice.setHint("");
                }else {
                    lowprice.setBackgroundColor(getResources().getColor(R.color.linghtgray));
                    lowprice.setHint("最低价");
                }
            }
        });

        final EditText heightprice=(EditText)view.findViewById(R.id.heightprice);
        heightprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    heightprice.setBackgroundResource(R.drawable.radius7_solid);
                    heightprice.setHint("");
                }else {
                    heightprice.setBackgroundColor(getResources().getColor(R.color.linghtgray));
                    heightprice.setHint("最高价");
                }
            }
        });
        Button reset=(Button)view.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every grid selection through the adapter and empties both price fields.
                adapter.allItemFalse();
                lowprice.setText("");
                heightprice.setText("");
            }
        });
    }

    private void initDateRecycler(){
        // iptexts has ten entries and this reads indexes 0 to 8.
        for (int i=0;i<9;i++){
            IPClass ipClass=new IPClass(iptexts[i]);
            ipLists.add(ipClass);
        }
    }

    //显示PopupWindow时背景半透明
    private void backgroundAlpha(float v) {
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha=v;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void backgroundAlpha2() {
        // Tints only the content view; the dropdown's dismiss listener sets it back to
        // transparent.
        content.setBackgroundColor(Color.parseColor("#86222222"));

    }


    //获取状态栏高度
    public int getStatusBarHeight() {
        // Looks up the system status_bar_height dimension and returns 0 when it is not found, so
        // the padding and the added bar view then get zero height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId > 0){
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //底部PopupWindow
    private void bottominitPopupWindow(){
        // The dropdown holds two rows; picking one sets rb1's label, reloads the list and closes
        // the dropdown.
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.bottom_sidebar,null);
        // Full width, height of its content.
        popupWindow2 = new PopupWindow(popupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        initbottominitPopupWindow(popupWindowView);

        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every close, whether by a row tap or by an outside touch, puts rb1 back to
                // sdown2 with isCheck true and removes the content tint.
                radiobtnimg(rb1,R.mipmap.sdown2);
                isCheck=true;
                content.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Focusable and touchable outside, so a tap outside closes the dropdown and runs the
        // dismiss listener.
        popupWindow2.setFocusable(true);
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());

    }

    private void initbottominitPopupWindow(View view) {
        RelativeLayout R1=(RelativeLayout)view.findViewById(R.id.R1);
        RelativeLayout R2=(RelativeLayout)view.findViewById(R.id.R2);
        TextView t1=(TextView)view.findViewById(R.id.t1);
        TextView t2=(TextView)view.findViewById(R.id.t2);

        ImageView img1=(ImageView)view.findViewById(R.id.img1);
        ImageView img2=(ImageView)view.findViewById(R.id.img2);

        // Highlights this row and hides the other row's marker, sets rb1 to its label and reloads,
        // then dismisses, which resets rb1's toggle.
        R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1.setTextColor(getResources().getColor(R.color.pink));
                img1.setVisibility(View.VISIBLE);
                t2.setTextColor(getResources().getColor(R.color.gray));
                img2.setVisibility(View.INVISIBLE);
                rb1.setText("综合");
                initDate("综合");
                popupWindow2.dismiss();
            }
        });
        // Mirror of the first row with the other label and the highlight swapped.
        R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1.setTextColor(getResources().getColor(R.color.gray));
                img1.setVisibility(View.INVISIBLE);
                t2.setTextColor(getResources().getColor(R.color.pink));
                img2.setVisibility(View.VISIBLE);
                rb1.setText("销量");
                initDate("销量");
                popupWindow2.dismiss();

            }
        });

    }
}
