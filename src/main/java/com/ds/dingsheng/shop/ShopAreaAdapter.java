/*
 * Binds each ShopAreaClass category to a card that holds its title and a nested three-column
 * staggered grid. Each ViewHolder owns its own item list and ShopAreaItemAdapter. On bind, that
 * list is refilled with eight labels derived from the category title, and the grid adapter is
 * attached again.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ds.dingsheng.R;

import java.util.ArrayList;
import java.util.List;

public class ShopAreaAdapter extends RecyclerView.Adapter<ShopAreaAdapter.ViewHolder> {
    private List<ShopAreaClass> lists;
    /**
     * Static and set by the constructor. ViewHolder field initializers read it, so a holder's
     * inner adapter gets the context of the most recently constructed ShopAreaAdapter.
     */
    public  static  Context mContext;
    public static int height;
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView areaname;
        RecyclerView rv;
        LinearLayout cardlinear;
        private List<ShopAreaItemClass> itemList = new ArrayList<>();
        ShopAreaItemAdapter sai = new ShopAreaItemAdapter(itemList, mContext);

        private ViewHolder(View view) {
            super(view);
            areaname = view.findViewById(R.id.areaname);
            rv= view.findViewById(R.id.recycler);
            cardlinear = view.findViewById(R.id.cardlinear);
        }

        /**
         * Clears the holder's own list and refills it with s followed by 0 to 7; for example, "IP"
         * gives IP0 through IP7. The adapter is notified only after the clear, and
         * onBindViewHolder then sets it on the grid.
         */
        private void initdata(final String s) {
            itemList.clear();
            sai.notifyDataSetChanged();
            for (int i = 0; i < 8; i++) {
                ShopAreaItemClass saic = new ShopAreaItemClass(s + i);
                itemList.add(saic);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridlayoutcard, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ShopAreaClass sac = lists.get(position);
       holder.initdata(sac.getTitle());
        StaggeredGridLayoutManager mlayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        holder.rv.setLayoutManager(mlayoutManager);
        holder.areaname .setText(sac.getTitle());
        holder.rv.setAdapter(holder.sai);
        // Records the card's view height at bind time in a shared static field, which each later
        // bind overwrites.
        height = holder.itemView.getHeight();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public ShopAreaAdapter(List<ShopAreaClass> lists, Context mcontext) {
        this.lists = lists;
        this.mContext = mcontext;
    }

}
