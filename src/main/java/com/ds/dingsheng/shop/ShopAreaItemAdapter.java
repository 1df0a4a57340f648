/*
 * Shows one category's items as recycler_item cells with a text label, and opens
 * ShopTwoAreaActivity when a cell is tapped. The list passed to the constructor is held by
 * reference; ShopAreaAdapter's holders clear and refill it before attaching this adapter.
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

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;

import java.util.List;

public class ShopAreaItemAdapter extends RecyclerView.Adapter<ShopAreaItemAdapter.ViewHolder> {
    private List<ShopAreaItemClass> lists;
    private Context mContext;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView areatext;
        ImageView areaid;
        LinearLayout arealine;

        private ViewHolder(View view) {
            super(view);
            areaid = view.findViewById(R.id.areaid);
            areatext = view.findViewById(R.id.areatext);
            arealine = view.findViewById(R.id.arealine);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener captures this entry, so each cell sends the title it was bound with.
        final ShopAreaItemClass tc = lists.get(position);
        holder.areatext.setText(tc.getTitle());
        holder.arealine .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bound item's title under the extra key twotitle; for example, a cell
                // labelled IP3 passes IP3.
                Intent intent = new Intent(mContext, ShopTwoAreaActivity.class);
                intent.putExtra("twotitle", tc.getTitle());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public ShopAreaItemAdapter(List<ShopAreaItemClass> lists, Context mcontext) {
        this.lists = lists;
        this.mContext = mcontext;
    }
}
