/*
 * Single-choice list for a side menu RecyclerView: the selected row is drawn white with pink text,
 * and every other row light grey with dark grey text. isClick holds one flag per row, and exactly
 * one flag is true after construction and after each tap. A tap clears every flag, sets the tapped
 * one, redraws the list and then reports the row to the listener.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;

import java.util.ArrayList;
import java.util.List;

public class LeftRecyclerAdapter extends RecyclerView.Adapter<LeftRecyclerAdapter.ViewHolder> {
    List<Boolean> isClick;
    private OnItemClickListener mOnItemClickListener = null;
    Context mContext;
    private List<LeftRecyclerClass> lists;

    /**
     * i is the row selected at start and must be a valid index of lists1, or isClick.set throws
     * IndexOutOfBoundsException; with an empty list any i throws.
     */
    public LeftRecyclerAdapter(List<LeftRecyclerClass> lists1, int i, Context Context) {
        lists = lists1;
        mContext = Context;
        isClick = new ArrayList<>();
        for (int j = 0; j < lists1.size(); j++) {
            isClick.add(false);
        }
        isClick.set(i, true);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView listtext;
        LinearLayout listid;

        private ViewHolder(View view) {
            super(view);
            listid = view.findViewById(R.id.listid);
            listtext = view.findViewById(R.id.listtext);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leftrecycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LeftRecyclerClass lrc = lists.get(position);
        holder.listtext.setText(lrc.getTitle());
        // The row's LinearLayout is stored as the item view's tag and is also passed to the
        // listener.
        holder.itemView.setTag(holder.listid);
        if (isClick.get(position)) {
            holder.listid.setBackgroundResource(R.color.white);
            holder.listtext.setTextColor(mContext.getResources().getColor(R.color.whitePink));
        } else {
            holder.listid.setBackgroundResource(R.color.linghtgray);
            holder.listtext.setTextColor(mContext.getResources().getColor(R.color.blackGrey));
        }
        // Click handlers go only on rows bound while a listener is set, so setOnItemClickLitener
        // needs to be called before the rows are bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < isClick.size(); i++) {
                        isClick.set(i, false);
                    }
                    isClick.set(position, true);
                    notifyDataSetChanged();
                    mOnItemClickListener.onItemClick(holder.itemView, holder.listid, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, LinearLayout linearLayout, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
