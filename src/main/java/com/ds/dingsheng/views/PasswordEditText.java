/*
 * An edit text whose right-hand compound drawable works as a show/hide toggle for the entered
 * text. The constructors capture that drawable once. Each touch release is hit-tested against it,
 * and a release within its width switches between two input types and two eye icons, with isClick
 * recording which state is active.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.ds.dingsheng.R;

public class PasswordEditText extends AppCompatEditText {
    private Drawable mEyeDrawable;
    /**
     * 0 sends the next toggle into the first branch and 1 into the second; no other value is ever
     * assigned.
     */
    private int isClick=0;
    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // Index 2 is the right-hand slot in the left, top, right, bottom array. It is null when
        // the layout sets no right drawable.
        mEyeDrawable = getCompoundDrawables()[2];
        if (mEyeDrawable != null) {
            // Bounds must be set before setCompoundDrawables, which uses them exactly as given.
            mEyeDrawable.setBounds(0, 0, mEyeDrawable.getIntrinsicWidth(), mEyeDrawable.getIntrinsicHeight());
            setCompoundDrawables(null, null, mEyeDrawable, null);
        }

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP) && (getCompoundDrawables()[2] != null)) {
            // touch released over the eye icon toggles password visibility
            boolean mflag = (event.getX() >= (getWidth() - mEyeDrawable.getBounds().width()));
            if (mflag) {
                if (isClick==0) {
                    setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEyeDrawable=getResources().getDrawable(R.mipmap.eye_look);
                    isClick=1;
                } else if (isClick==1) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEyeDrawable=getResources().getDrawable(R.mipmap.eye_unlook);
                    isClick=0;

                }
            }
            // This runs on every release, even outside the icon, and reapplies whichever icon is
            // current.
            mEyeDrawable.setBounds(0, 0, mEyeDrawable.getIntrinsicWidth(),
                    mEyeDrawable.getIntrinsicHeight());
            setCompoundDrawables(null, null, mEyeDrawable, null);

        }
        // The event always goes on to the base class, so cursor placement and focus still work.
        return super.onTouchEvent(event);
    }
}
