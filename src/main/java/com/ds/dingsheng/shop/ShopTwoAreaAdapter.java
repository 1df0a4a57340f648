/*
 * Binds each ShopTwoAreaClass to a view inflated from the item layout given at construction,
 * showing its title and loading its image with Glide. The list is kept by reference, so the
 * caller's in-place changes appear after it notifies the adapter. With the vertical item layout,
 * even and odd positions get different margins for the two-column grid. Tapping an item shows its
 * title and starts InformationActivity with that title.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dingsheng.R;

import java.util.List;

public class ShopTwoAreaAdapter extends RecyclerView.Adapter<ShopTwoAreaAdapter.ViewHolder> {
    /**
     * Same list object the caller passed in; getItemCount and onBindViewHolder read it directly.
     */
    private List<ShopTwoAreaClass> lists;
    private Context mContext;
    /**
     * Item layout inflated for every row, and compared in onBindViewHolder to decide whether grid
     * margins apply.
     */
    private int resourceId;

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView twoshopimg;
        TextView twoshoptitle;
        LinearLayout arealine;
        private ViewHolder(View view){
            super(view);
            twoshopimg=(ImageView)view.findViewById(R.id.twoshopimg);
            twoshoptitle=(TextView)view.findViewById(R.id.twoshoptitle);
            arealine=(LinearLayout) view.findViewById(R.id.arealine);
        }
    }
    @Override
    public ShopTwoAreaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // item views itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(resourceId,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(ShopTwoAreaAdapter.ViewHolder holder, int position) {
        final ShopTwoAreaClass sta=lists.get(position);
        holder.twoshoptitle.setText(sta.getTitle());
        if (resourceId==R.layout.two_shop_item_vertical){
            // Margins are in pixels: position 4 gets (0,0,8,8), leaving an 8 px gap on its right
            // and bottom, while position 5 gets (0,0,0,8), with only the bottom gap.
            if (position%2==0){
                //左边
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(0,0,8,8);
                holder.arealine.setLayoutParams( linearParams);//需要用LinearLayout.LayoutParams
            }else {
                //右边
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(0,0,0,8);
                holder.arealine.setLayoutParams(linearParams);//需要用LinearLayout.LayoutParams
            }
        }
        // The listener captures the item bound at this position, and rebinding the holder replaces
        // it with the new item.
        holder.arealine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Toast.makeText(mContext,sta.getTitle(),Toast.LENGTH_SHORT).show();
               Intent intent=new Intent(mContext,InformationActivity.class);
                intent.putExtra("title",sta.getTitle());
               mContext.startActivity(intent);
            }
        });
        if (!sta.equals("")){
            // Loads the item's image URL into the row's image view with Glide.
            Glide.with(mContext).load(sta.getImgurl()).into(holder.twoshopimg);
        }

    }
    @Override
    public int getItemCount() {
        return lists.size();
    }
    public ShopTwoAreaAdapter(List<ShopTwoAreaClass> lists, Context mContext, int resourceId){
        this.lists=lists;
        this.mContext=mContext;
        this.resourceId=resourceId;
    }
}
