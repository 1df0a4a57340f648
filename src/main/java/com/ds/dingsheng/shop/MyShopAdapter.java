/*
 * Displays a list of MyShopClass entries, each a label plus an image resource id, as rows inflated
 * from myshop_toolrecycler_item. onCreateViewHolder inflates a row and caches its three views in
 * ViewHolder. onBindViewHolder fills them from the entry at the given position, and a tap on the
 * row's toolcell layout shows a short Toast with that row's label. The adapter reads the list
 * passed to its constructor directly, so the caller owns it, and changes appear only after the
 * caller notifies the adapter.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;

import java.util.List;

public class MyShopAdapter extends RecyclerView.Adapter<MyShopAdapter.ViewHolder> {
    private List<MyShopClass> lists;
    Context mContext;
    List<Boolean> isClick;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Stores the caller's list reference rather than a copy; mContext is used later to show the
     * Toast.
     */
    public MyShopAdapter(List<MyShopClass> lists, Context context) {
        this.lists = lists;
        mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tooltext;
        ImageView toolimg;
        LinearLayout toolcell;

        private ViewHolder(View view) {
            super(view);
            tooltext = view.findViewById(R.id.tooltext);
            toolimg = view.findViewById(R.id.toolimg);
            toolcell = view.findViewById(R.id.toolcell);
        }

    }

    @Override
    public MyShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myshop_toolrecycler_item, parent, false);
        ViewHolder holder = new MyShopAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyShopAdapter.ViewHolder holder, final int position) {
        MyShopClass msc = lists.get(position);
        holder.tooltext.setText(msc.getTooltext());
        holder.toolimg.setImageResource(msc.getImg());
        holder.toolcell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the holder's TextView at tap time, so a recycled holder
                // shows whatever label it was last bound to.
                Toast.makeText(mContext, holder.tooltext.getText().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LinearLayout linearLayout, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
