/*
 * A scrolling editor whose single vertical LinearLayout holds text boxes and image holders in
 * document order, starting with one text box. Image holders are FrameLayouts tagged with their
 * path. insertImage and removeImage keep the children alternating text box, image, text box, so
 * every image has a text box on each side. lastFocusEdit follows focus and decides where the next
 * image goes. imagePaths is rebuilt from the children after each change, and buildEditData reads
 * the same children into a list.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文编辑器：文字段和图片按顺序排列，图片插在光标处，点图片右上角 × 删除
 */
public class RichTextEditor extends android.widget.ScrollView {
    // 已插入图片的本地路径，按在文中出现的顺序
    public List<String> imagePaths = new ArrayList<>();
    private LinearLayout allLayout;
    /**
     * Starts as the first text box; updated by each box's focus listener and directly after
     * inserts and merges.
     */
    private EditText lastFocusEdit;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the content to the viewport height when the content is short.
        setFillViewport(true);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        EditText firstEdit = createEditText("请输入内容");
        allLayout.addView(firstEdit);
        lastFocusEdit = firstEdit;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private EditText createEditText(String hint) {
        EditText editText = new EditText(getContext());
        editText.setBackground(null);
        editText.setGravity(Gravity.TOP);
        editText.setHint(hint);
        editText.setTextSize(16);
        editText.setPadding(dp(16), dp(8), dp(16), dp(8));
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) lastFocusEdit = (EditText) v;
        });
        return editText;
    }

    // 在光标处插入图片：光标后的文字移到图片下面的新输入框
    public void insertImage(String imagePath) {
        String text = lastFocusEdit.getText().toString();
        int cursor = lastFocusEdit.getSelectionStart();
        // getSelectionStart is -1 when the box has no selection, so the image then goes after all
        // of its text.
        if (cursor < 0) cursor = text.length();
        // With text "hello" and cursor 2, the box keeps "he" and the new box below the image gets
        // "llo"; only plain text is carried over, not spans.
        lastFocusEdit.setText(text.substring(0, cursor));
        int index = allLayout.indexOfChild(lastFocusEdit);
        allLayout.addView(createImageView(imagePath), index + 1);
        EditText nextEdit = createEditText("");
        nextEdit.setText(text.substring(cursor));
        allLayout.addView(nextEdit, index + 2);
        // Focus moves below the image so typing continues after it.
        nextEdit.requestFocus();
        lastFocusEdit = nextEdit;
        refreshImagePaths();
    }

    private View createImageView(String imagePath) {
        FrameLayout imageLayout = new FrameLayout(getContext());
        // The tag is the path later read back by refreshImagePaths and buildEditData.
        imageLayout.setTag(imagePath);
        imageLayout.setPadding(dp(16), dp(4), dp(16), dp(4));
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(imagePath).into(imageView);
        TextView tvDelete = new TextView(getContext());
        tvDelete.setText("×");
        tvDelete.setTextSize(20);
        tvDelete.setTextColor(0xFFFFFFFF);
        tvDelete.setBackgroundColor(0x80000000);
        tvDelete.setGravity(Gravity.CENTER);
        tvDelete.setOnClickListener(v -> removeImage(imageLayout));
        imageLayout.addView(tvDelete, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.END | Gravity.TOP));
        return imageLayout;
    }

    // 删除图片，并把图片前后两段文字合并
    private void removeImage(View imageLayout) {
        int index = allLayout.indexOfChild(imageLayout);
        // getChildAt returns null when out of range, and null fails both instanceof tests, so in
        // that case no merge happens.
        View before = allLayout.getChildAt(index - 1);
        View after = allLayout.getChildAt(index + 1);
        allLayout.removeView(imageLayout);
        if (before instanceof EditText && after instanceof EditText) {
            EditText beforeEdit = (EditText) before;
            String beforeText = beforeEdit.getText().toString();
            // Joining "ab" and "cd" gives "abcd" with the cursor at 2, where the image was.
            beforeEdit.setText(beforeText + ((EditText) after).getText().toString());
            allLayout.removeView(after);
            beforeEdit.requestFocus();
            beforeEdit.setSelection(beforeText.length());
            lastFocusEdit = beforeEdit;
        }
        refreshImagePaths();
    }

    private void refreshImagePaths() {
        imagePaths.clear();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            // Every child that is not a text box counts as an image, and its path is read from its
            // tag.
            if (!(child instanceof EditText)) imagePaths.add((String) child.getTag());
        }
    }

    // 按顺序取出编辑内容：文字段只有 inputStr，图片只有 imagePath
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            // A text box gives an entry with only inputStr, and an image holder gives one with
            // only imagePath; an empty box still gives an entry, holding an empty string.
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else {
                data.imagePath = (String) child.getTag();
            }
            dataList.add(data);
        }
        return dataList;
    }

    public static class EditData {
        public String inputStr;
        public String imagePath;
    }
}
