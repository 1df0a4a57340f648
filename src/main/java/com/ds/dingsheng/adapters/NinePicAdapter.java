/*
 * Shows a grid of picture thumbnails from NinePicMenu items with Glide. Tapping a thumbnail opens
 * the preview screen, and a delete button is offered through a registered listener. A flat URL
 * list, rebuilt from the adapter's items on each bind, is what goes to the preview, together with
 * the tapped position as its starting index.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.ImagepreviewActivity;
import com.ds.dingsheng.menus.NinePicMenu;
import com.ds.dingsheng.utils.CommonAdapter;
import com.ds.dingsheng.utils.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 九图Adapter
 */
public class NinePicAdapter extends CommonAdapter<NinePicMenu> {

    private OnItemClickListener listener;

    private Context context;
    private ImageView iv;
    private ImageView ivDelete;
    /**
     * Created once as an ArrayList and never reassigned, which is what lets it be cast for
     * putStringArrayListExtra.
     */
    private List<String> mData;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public NinePicAdapter(Context context, List<NinePicMenu> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        mData = new ArrayList<>();
    }

    @Override
    public void convert(CommonViewHolder holder, NinePicMenu item, int position) {

        // mData holds every item's url in list order. It is the list handed to the preview screen.
        mData.clear();
        for (NinePicMenu pic : mDatas) mData.add(pic.getUrl());

        iv = holder.fd(R.id.iv_ninepic);
        Glide.with(mContext)
                .load(item.getUrl())
                .placeholder(R.mipmap.default_img)
                .error(R.mipmap.default_load)
                .into(iv);
        ivDelete = holder.fd(R.id.iv_delete);
        iv.setOnClickListener(view -> {
            Intent intent = new Intent(context, ImagepreviewActivity.class);
            // The same position is sent as both start extras, so the preview opens on the tapped
            // picture.
            intent.putStringArrayListExtra("imageList", (ArrayList<String>) mData);
            intent.putExtra("start_item_position", position);
            intent.putExtra("start_item_image_position", position);
            context.startActivity(intent);
        });
        // The delete handler exists only when a listener was set before binding. It removes this
        // position's URL from the flat list, lets the listener react, and then redraws all rows.
        if (listener != null) {
            ivDelete.setOnClickListener(view -> {
                mData.remove(position);
                listener.onItemClick(mRv, view, position);
                notifyDataSetChanged();

            });

        }
    }

}
