/*
 * Drives the picture grid of a feedback form: up to nine chosen image paths are shown, followed by
 * an add cell while there is room. The add cell opens a bottom dialog for choosing photos, and
 * each image cell opens the preview screen. An image cell's delete button removes its entry from
 * the list passed in, which is changed in place so the caller sees the removal. After the last
 * image is deleted, if FeedbackActivity's text content is empty, the adapter also disables and
 * greys that activity's static send button.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.FeedbackActivity;
import com.ds.dingsheng.activitys.ImagepreviewActivity;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class NinePicNewAdapter extends RecyclerView.Adapter<NinePicNewAdapter.MyViewHolder> {

    private Context context;
    private AppCompatActivity activity;
    private List<String> mData;
    private ImageView ivPic;
    private ImageView ivDelete;
    /**
     * Maximum number of images; once the list reaches this size, the add cell is dropped.
     */
    private final int countLimit = 9;

    public NinePicNewAdapter(Context context, AppCompatActivity activity, List<String> mData) {
        this.context = context;
        this.activity = activity;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.rvitem_nineimg, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ivPic = holder.ivPic;
        ivDelete = holder.ivdelete;
        // The last position is the add cell only while fewer than nine images exist. For example,
        // with 3 images the count is 4 and position 3 is the add cell; with 9 images, all nine
        // cells are pictures.
        if (position == getItemCount() - 1 && mData.size() < countLimit){
            ivDelete.setVisibility(View.GONE);
            // The add icon follows the night-mode preference read through SPUtils.
            if (SPUtils.getNight(context)) {
                ivPic.setImageResource(R.mipmap.white_add);
            }else {
                ivPic.setImageResource(R.mipmap.grey_add);
            }
            ivPic.setOnClickListener(view -> {
                BottomDialog bottomDialog = new BottomDialog(R.layout.dialog_photopost, context);
                bottomDialog.show(activity.getSupportFragmentManager(), "choicepic");
            });


        }else {
            ivDelete.setVisibility(View.VISIBLE);
            Glide.with(context).load(mData.get(position)).placeholder(R.mipmap.default_load).error(R.mipmap.default_load).into(ivPic);
            ivPic.setOnClickListener(view -> {
                Intent intent = new Intent(context, ImagepreviewActivity.class);
                // The cast requires the caller to have passed an ArrayList.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) mData);
                intent.putExtra("start_item_position", position);
                intent.putExtra("start_item_image_position", position);
                context.startActivity(intent);

            });

            ivDelete.setOnClickListener(view -> {
                // notifyDataSetChanged rebinds every row, so the positions captured by the other
                // cells' handlers are refreshed after the removal.
                mData.remove(position);
                notifyDataSetChanged();
                // The send button is disabled only when both the image list and the typed content
                // are empty.
                if (mData.size() == 0 && FeedbackActivity.content.isEmpty()) {
                    FeedbackActivity.mBtnSend.setClickable(false);
                    ((GradientDrawable) FeedbackActivity.mBtnSend.getBackground()).setColor(ContextCompat.getColor(activity, R.color.myNewsTabUnselect));
                }
            });
        }


    }

    @Override
    public int getItemCount() {

        // A null list still yields one cell, the add cell. Otherwise one extra slot is reserved
        // for the add cell until the limit is reached.
        if (mData != null && mData.size() >= countLimit){
            return countLimit;
        }else if(mData != null){
            return mData.size() + 1;
        }
        return 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPic;
        private ImageView ivdelete;

        private MyViewHolder(View view) {
            super(view);
            ivPic = view.findViewById(R.id.iv_ninepic);
            ivdelete = view.findViewById(R.id.iv_delete);
        }
    }
}
