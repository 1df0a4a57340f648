/*
 * Shows up to nine square image cells, or all when showAll is set, in a grid whose column count
 * and cell size depend on how many images there are. setUrlList creates one child per shown URL
 * and sets needLoad. onMeasure fixes columns and cellSize, and onLayout places cells from those
 * two fields and, once per setUrlList, posts loadImages. Subclasses supply image loading,
 * including a special case for a single image, and click handling.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片布局：1 张大图，4 张 2x2，其余每行 3 张；图片加载和点击交给子类
 */
public abstract class NineGridLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;

    /**
     * Gap between cells in pixels, 3 dp at the current density.
     */
    private int spacing;
    private boolean showAll;
    private boolean fill = true;
    private List<String> urlList = new ArrayList<>();
    private int columns;
    private int cellSize;
    // 设置新图片后，等布局完成（宽度已知）再加载
    private boolean needLoad;

    public NineGridLayout(Context context) {
        super(context);
        init();
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        spacing = (int) (3 * getResources().getDisplayMetrics().density);
    }

    // false 时最多显示 9 张
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    // true 时图片铺满整行宽度（2 张、4 张时每张占半行），false 时每张固定三分之一宽
    public void isFill(boolean fill) {
        this.fill = fill;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
        removeAllViews();
        // Only the first count URLs get views, but the full list is kept and passed to the click
        // handlers.
        int count = showAll ? urlList.size() : Math.min(urlList.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final WEqualsHImageView imageView = new WEqualsHImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> onClickImage(index, urlList.get(index), urlList, imageView));
            imageView.setOnLongClickListener(v -> {
                onLongClickImage(v, index, urlList.get(index), urlList, imageView);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            addView(imageView);
        }
        needLoad = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int usable = width - getPaddingLeft() - getPaddingRight();
        // Four images give a 2x2 grid; otherwise there are up to 3 columns, so 1 image has 1
        // column and 2 images have 2.
        columns = count == 4 ? 2 : Math.min(count, 3);
        if (count == 1) {
            cellSize = usable * 2 / 3;
        } else if (fill) {
            // With usable width 300 px and spacing 6 px, 2 images give (300 - 6) / 2 = 147 and 3
            // or more give (300 - 12) / 3 = 96.
            cellSize = (usable - spacing * (columns - 1)) / columns;
        } else {
            // Without fill every cell is a third of the row, e.g. 96 px with the numbers above,
            // even for 2 or 4 images.
            cellSize = (usable - spacing * 2) / 3;
        }
        // Ceiling division: 5 images in 3 columns give (5 + 2) / 3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // For 2 rows of 96 px: 2 * 96 + 6 = 198 px, plus vertical padding.
        setMeasuredDimension(width, rows * cellSize + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Relies on columns and cellSize from the last onMeasure; index i goes to column i %
            // columns and row i / columns.
            int left = getPaddingLeft() + (i % columns) * (cellSize + spacing);
            int top = getPaddingTop() + (i / columns) * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
        if (needLoad) {
            needLoad = false;
            // 布局过程中不直接设置图片，放到下一帧
            post(this::loadImages);
        }
    }

    private void loadImages() {
        int count = getChildCount();
        // 单张图先交给 displayOneImage，返回 false 再按普通格子加载
        if (count == 1 && displayOneImage((WEqualsHImageView) getChildAt(0), urlList.get(0), getWidth())) {
            return;
        }
        for (int i = 0; i < count; i++) {
            displayImage((WEqualsHImageView) getChildAt(i), urlList.get(i));
        }
    }

    protected abstract boolean displayOneImage(WEqualsHImageView imageView, String url, int parentWidth);

    protected abstract void displayImage(WEqualsHImageView imageView, String url);

    protected abstract void onClickImage(int i, String url, List<String> urlList, ImageView imageView);

    protected abstract void onLongClickImage(View view, int i, String url, List<String> urlList, ImageView imageView);
}
