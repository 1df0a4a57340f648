/*
 * A frame layout that inflates a single reason row and shows the reportTitle attribute from XML as
 * its label. The inflated row is its only added child. getTitle reads back the text currently
 * shown, not the stored title field.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;

public class ReportView extends FrameLayout {
    private String title;
    private View view;
    private TextView tvReason;

    public ReportView(Context context) {
        super(context);
        init(context, null);
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ReportView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    private void init(Context context,AttributeSet attrs) {
        // With no attributes, as with the one-argument constructor, nothing is inflated and
        // tvReason stays null, so getTitle needs a view created from XML.
        if (attrs==null){return;}

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.reportView);
        // Reads reportTitle; if it is unset, title is null and the label shows
        // empty.
        title = typedArray.getString(R.styleable.reportView_reportTitle);
        // The typed array must be recycled once its values are read.
        typedArray.recycle();


        // Inflating with attachToRoot set to false and then calling addView adds the row exactly
        // once.
        view = LayoutInflater.from(context).inflate(R.layout.reportreason_view, this, false);
        tvReason = view.findViewById(R.id.tv_reason);
        tvReason.setText(title);
        addView(view);
    }
    public String getTitle(){
        // Returns the label's current text, so any later setText on tvReason is reflected. An
        // unset title reads back as an empty string.
        return tvReason.getText().toString();
    }
}
