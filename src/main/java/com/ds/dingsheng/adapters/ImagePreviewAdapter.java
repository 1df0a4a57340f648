/*
 * Feeds a ViewPager with zoomable PhotoView pages, one per image URL, loaded through Glide. A tap
 * on a page closes the screen via onBackPressed, and a long press reports the URL and index to an
 * optional listener. As each page becomes primary it gets a tag and transition name of the form
 * "itemPosition_pos" for shared-element transitions.
 */
package com.ds.dingsheng.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * 长按和放大图片适配器
 */

public class ImagePreviewAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> imageList;
    /**
     * Index of the outer list item that owns these images; it forms the prefix of every page's tag
     * and transition name.
     */
    private int itemPosition;
    private PhotoView photoView;
    private onItemClickListener listener;

    public ImagePreviewAdapter(Context mContext, List<String> list, int itemPosition) {
        this.mContext = mContext;
        this.imageList = list;
        this.itemPosition = itemPosition;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the PhotoView itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.show_imageview, null);
        PhotoView photoView =  view.findViewById(R.id.photo_view);
        // The return value is not used.
        photoView.isEnabled();

        // The default_load image stands in while loading, on error, and when the URL is null.
        Glide.with(mContext).load(imageList.get(position)).placeholder(R.mipmap.default_load)
                .error(R.mipmap.default_load).fallback(R.mipmap.default_load).into(photoView);
        // mContext must be an Activity or the cast throws ClassCastException. Disabling the view
        // first ignores further taps while the screen closes.
        photoView.setOnClickListener(v -> {
            photoView.setEnabled(false);
            ((Activity) mContext).onBackPressed();
        });
        if (listener != null) {
            // Set only if the listener existed before this page was created. Returning false
            // leaves the long press unconsumed.
            photoView.setOnLongClickListener(v -> {
                listener.onItemClick(imageList.get(position),position);
                return false;
            });
        }
        // A view may have only one parent, so the PhotoView is detached from the inflated
        // RelativeLayout before addView; otherwise addView throws IllegalStateException.
        if (photoView.getParent() != null) {
            ((RelativeLayout) photoView.getParent()).removeAllViews();
        }
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
         // Keeps the current page so its tag and transition name match the displayed position.
         photoView = (PhotoView) object;
        photoView.setTag(getNameByPosition(itemPosition, position));
        photoView.setTransitionName(getNameByPosition(itemPosition, position));

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds "itemPosition_pos" for pos 0 to 8, e.g. (3, 2) gives "3_2". Any other pos falls back
     * to "_0", so (3, 9) gives "3_0".
     */
    public static String getNameByPosition(int itemPosition, int pos) {
        String name = itemPosition + "_" + 0;
        switch (pos) {
            case 0:
                name = itemPosition + "_0";
                break;
            case 1:
                name = itemPosition + "_1";
                break;
            case 2:
                name = itemPosition + "_2";
                break;
            case 3:
                name = itemPosition + "_3";
                break;
            case 4:
                name = itemPosition + "_4";
                break;
            case 5:
                name = itemPosition + "_5";
                break;
            case 6:
                name = itemPosition + "_6";
                break;
            case 7:
                name = itemPosition + "_7";
                break;
            case 8:
                name = itemPosition + "_8";
                break;
        }
        return name;
    }

    public interface onItemClickListener{
        void onItemClick(String s ,int position );
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.listener = listener;
    }
}
