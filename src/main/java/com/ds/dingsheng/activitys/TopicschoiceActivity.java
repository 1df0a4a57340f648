/*
 * Lets the user pick a topic, with a search bar that overlays the screen. The topics-show fragment
 * is added to the fg_topicssearch container when the view is set up, and the "photoOrVideo" intent
 * extra is passed to it and to every search fragment through one shared Bundle. The right icon
 * opens the search bar over a dimming overlay. Each text change swaps in a new search fragment, or
 * brings back the topics-show fragment when the text is empty. Cancel hides the bar and the
 * keyboard and returns to the topics-show fragment.
 */
package com.ds.dingsheng.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.TopicsearchFragment;
import com.ds.dingsheng.fragments.TopicsshowFragment;

public class TopicschoiceActivity extends BaseActivity {
    public static String choice;
    /**
     * Latest search text, written on every edit; static, so it is one value shared by all
     * instances of this activity.
     */
    public static String content;
    private LinearLayout llSearch;
    private FragmentManager mFm;
    private FrameLayout flContent;
    private EditText mEtTopicSearch;
    private ImageView ivBlack;
    private ImageView ivRight;
    private TextView tvCancel;
    private TopicsshowFragment mFgTopicsshow;
    private TopicsearchFragment mFgSearch;
    /**
     * The same Bundle instance becomes the arguments of the show fragment and of every search
     * fragment.
     */
    private Intent intent;
    private Bundle bundle;

    @Override
    protected void initView() {
        //初始化导航条和标题
        initNavBar(true, R.drawable.ic_back, true, "话题选择", true, false);
        //初始化布局
        flContent = fd(R.id.fg_topicssearch);
        ivBlack = fd(R.id.iv_black);
        mFm = getSupportFragmentManager();
        // This transaction stays open until the show fragment has been added further down; it is
        // committed only at the end of setup.
        FragmentTransaction ft = mFm.beginTransaction();
        llSearch = fd(R.id.ll_search);
        mEtTopicSearch = fd(R.id.et_topicssearch);
        ivRight = fd(R.id.iv_right);
        ivRight.setImageResource(R.drawable.ic_search);
        tvCancel = fd(R.id.tv_cancel);
        tvCancel.setOnClickListener((view) -> {
            llSearch.setVisibility(View.GONE);
            ivBlack.setVisibility(View.GONE);
            // The search icon's handler brings the overlay to the front, so the fragment container
            // has to be raised again here or it stays under the overlay.
            flContent.bringToFront();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            FragmentTransaction ft2 = mFm.beginTransaction();
            hideAllFragment(ft2);
            ft2.show(mFgTopicsshow);
            ft2.commit();
            mEtTopicSearch.setText(null);
        });
        ivRight.setOnClickListener((view) -> {
            ivBlack.setVisibility(View.VISIBLE);
            ivBlack.bringToFront();
            llSearch.setVisibility(View.VISIBLE);
            // The field must be focusable and focused before showSoftInput, otherwise the keyboard
            // may not open.
            mEtTopicSearch.setFocusable(true);
            mEtTopicSearch.setFocusableInTouchMode(true);
            mEtTopicSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) mEtTopicSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtTopicSearch, 0);
        });
        // Tapping the overlay only closes the bar and the keyboard; whichever fragment is showing
        // stays as it is.
        ivBlack.setOnClickListener((view) -> {
            llSearch.setVisibility(View.GONE);
            ivBlack.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
        //初始化Fragment
        intent = getIntent();
        // This may be null if the caller did not set the extra; it is forwarded unchanged.
        String photoOrVideo = intent.getStringExtra("photoOrVideo");
        bundle = new Bundle();
        bundle.putString("photoOrVideo", photoOrVideo);
        hideAllFragment(ft);
        // The field is null the first time this runs, so the fragment is added; the else branch
        // only shows an instance that already exists.
        if (mFgTopicsshow == null) {
            mFgTopicsshow = new TopicsshowFragment();
            mFgTopicsshow.setArguments(bundle);
            ft.add(R.id.fg_topicssearch, mFgTopicsshow);
        } else {
            ft.show(mFgTopicsshow);
        }
        ft.commit();
        //EditText监听输入
        mEtTopicSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivBlack.setVisibility(View.GONE);
                // Both drawables need bounds because setCompoundDrawables, unlike the
                // intrinsic-bounds variant, draws nothing without them; the search icon goes on
                // the left and the delete icon on the right.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = getDrawable(R.mipmap.grey_delete);
                drawables[1] = getDrawable(R.mipmap.search);
                drawables[0].setBounds(0, 0, drawables[0].getMinimumWidth(), drawables[0].getMinimumHeight());
                drawables[1].setBounds(0, 0, drawables[1].getMinimumWidth(), drawables[1].getMinimumHeight());
                mEtTopicSearch.setCompoundDrawables(drawables[1], null, drawables[0], null);
                content = s.toString();
                FragmentTransaction ft2 = mFm.beginTransaction();
                hideAllFragment(ft2);
                // Each keystroke creates a new search fragment; only the latest is held in
                // mFgSearch, and that is the one hideAllFragment hides next time.
                mFgSearch = new TopicsearchFragment();
                mFgSearch.setArguments(bundle);
                // For example, erasing the last character gives "", which shows the topic list
                // again, restores the overlay and keeps only the left search icon.
                if (content.isEmpty()) {
                    ft2.show(mFgTopicsshow);
                    ivBlack.setVisibility(View.VISIBLE);
                    mEtTopicSearch.setCompoundDrawables(drawables[1], null, null, null);
                } else {
                    ft2.add(R.id.fg_topicssearch, mFgSearch);
                }
                ft2.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = mEtTopicSearch.getText().toString();
            }
        });
    }

    /**
     * 隐藏所有界面
     *
     * @param ft
     */
    private void hideAllFragment(FragmentTransaction ft) {
        // Both checks are needed because the search fragment exists only after the first text
        // change, and the show fragment is still null before setup adds it.
        if (mFgTopicsshow != null) {
            ft.hide(mFgTopicsshow);
        }
        if (mFgSearch != null) {
            ft.hide(mFgSearch);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_topicschoice;
    }
}
