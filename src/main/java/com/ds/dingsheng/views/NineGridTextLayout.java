/*
 * Adds Glide image loading to the nine-image grid and passes cell taps on to a listener supplied
 * from outside. Both display methods choose a branch from the URL text. URLs containing "gif" load
 * at high priority with a listener that limits playback to one loop; all other URLs load plainly.
 * Both branches use full disk caching and one default image for the placeholder, error and
 * fallback. Clicks and long clicks are reported with the item position stored by setItemPosition,
 * so whoever binds this view should set that position and the listener each time.
 */
package com.ds.dingsheng.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ds.dingsheng.R;

import java.util.List;

public class NineGridTextLayout extends NineGridLayout {
    /**
     * Receives every tap and long press. It must be set before the first click reaches
     * onClickImage or onLongClickImage, because both call it directly.
     */
    private OnItemPictureClickListener listener;
    /**
     * Position of the enclosing list item, passed as the first ("out") argument of each callback.
     * It stays zero until setItemPosition is called.
     */
    private int itemPosition;
    public NineGridTextLayout(Context context) {
        super(context);
    }

    public NineGridTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NineGridTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean displayOneImage(WEqualsHImageView imageView, String url, int parentWidth) {
        // This is a plain substring test, so any URL with "gif" anywhere in it, not only at the
        // end, takes this branch. url must be non-null, because contains is called on it.
        if(url.contains("gif")){
            // High priority lets this request be scheduled ahead of normal ones. dontAnimate drops
            // the cross-fade, and DiskCacheStrategy.ALL keeps both the source data and the decoded
            // data on disk.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Loading through the application context ties the request to the app's lifetime
            // instead of the hosting activity, so that screen's lifecycle does not pause or cancel
            // it.
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,  Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide to show the error drawable as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only an animated result arrives as a GifDrawable; setLoopCount(1)
                            // makes it play through once instead of repeating.
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).setLoopCount(1);
                            }
                            // Returning false lets Glide still put the drawable into the view
                            // itself. Returning true would mean this listener had already done
                            // that.
                            return false;
                        }
                    })
                    .placeholder(R.mipmap.default_load)
                    .error(R.mipmap.default_load)
                    .fallback(R.mipmap.default_load)
                    .apply(requestOptions)
                    .into(imageView);
        }else{
            // Same options as the GIF branch, but at default priority and with no listener
            // attached.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .placeholder(R.mipmap.default_load)
                    .error(R.mipmap.default_load)
                    .fallback(R.mipmap.default_load)
                    .apply(requestOptions)
                    .into(imageView);
        }
        // Returns true right after starting the request. The image arrives asynchronously, so
        // nothing is loaded yet when this returns.
        return true;
    }

    /**
     * Same loading rules as displayOneImage; keep the two methods in step when changing either.
     */
    @Override
    protected void displayImage(WEqualsHImageView imageView, String url) {
        // Uses the same substring rule as displayOneImage; this variant gets no parent width.
        if(url.contains("gif")){
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,  Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).setLoopCount(1);
                            }
                            return false;
                        }
                    })
                    .placeholder(R.mipmap.default_load)
                    .error(R.mipmap.default_load)
                    .fallback(R.mipmap.default_load)
                    .apply(requestOptions)
                    .into(imageView);
        }else{
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .placeholder(R.mipmap.default_load)
                    .error(R.mipmap.default_load)
                    .fallback(R.mipmap.default_load)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    @Override
    protected void onClickImage(int i, String url, List<String> urlList, ImageView imageView) {
        // Passes the outer item position first and the cell index i second, so the receiver can
        // tell both which row and which picture was hit.
        listener.onItemPictureClick(itemPosition,i, url, urlList, imageView);
    }

    @Override
    protected void onLongClickImage(View view, int i, String url, List<String> urlList, ImageView imageView) {
        // Long presses also pass the pressed view through as the first argument.
        listener.onLongClickListener(view, itemPosition,i, url, urlList, imageView);
    }

    /**
     * Must be refreshed whenever the view is rebound to another row, or callbacks report the
     * previous row.
     */
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setListener(OnItemPictureClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback contract for grid cells: each method gets the tapped url together with the urlList
     * passed on from the grid.
     */
    public interface OnItemPictureClickListener {
        // 外层Item位置，点击图片位置
        void onItemPictureClick(int out,int in, String url, List<String> urlList, ImageView imageView);
        void onLongClickListener(View view, int out, int in, String url, List<String> urlList, ImageView imageView);
    }
}
