/*
 * Multi-select list of text chips for a RecyclerView, where each tap toggles a row between a pink
 * selected look and a grey unselected look. Selection lives in isClick, one flag per row. The
 * texts of selected rows are gathered into seleteText as rows are bound, so getItemText returns
 * whatever the latest binds put there. allItemFalse resets the flags and both lists at once.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;

import java.util.ArrayList;
import java.util.List;

public class IPAdapter extends RecyclerView.Adapter<IPAdapter.ViewHolder> {
     /**
      * Parallel to lists and sized once in the constructor; a row added to lists later has no
      * flag, so isClick.get on its position throws IndexOutOfBoundsException.
      */
     List<Boolean> isClick;
    private OnItemClickListener mOnItemClickListener = null;
    public List<String> seleteText = new ArrayList<>();
    public List<Integer> unselete = new ArrayList<>();
    private Context mContext;
    private List<IPClass> lists;

    public IPAdapter(List<IPClass> lists1, Context Context) {
        lists = lists1;
        mContext = Context;
        isClick = new ArrayList<>();
        for (int i = 0; i < lists1.size(); i++) {
            isClick.add(false);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        TextView item;

        private ViewHolder(View view) {
            super(view);
            item = (TextView) view.findViewById(R.id.item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iprecyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        IPClass data = lists.get(position);
        holder.item.setText(data.getText());

        // Binding a selected row appends its text once, so after clear() plus
        // notifyDataSetChanged() seleteText holds only the selected rows that were re-bound, and a
        // later rebind adds nothing.
        if (isClick.get(position)) {
            holder.item.setBackgroundResource(R.color.tmpink);
            int color=mContext.getResources().getColor(R.color.whitePink);
            holder.item.setTextColor(color);
            if (!seleteText.contains(lists.get(position).getText())) seleteText.add(lists.get(position).getText());
        } else {
            holder.item.setBackgroundResource(R.color.linghtgray);
            int color=mContext.getResources().getColor(R.color.black);
            holder.item.setTextColor(color);
        }

        // The click handler is attached only during binding, so a listener passed to
        // setOnItemClickLitener takes effect only on rows bound after that call.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches flip the flag, empty seleteText and call notifyDataSetChanged
                    // before calling the listener, so the listener runs while seleteText is empty;
                    // it refills as rows rebind on the next layout pass.
                    if (isClick.get(position)) {
                        isClick.set(position, false);
                        seleteText.clear();
                        notifyDataSetChanged();
                        mOnItemClickListener.onItemClick(holder.itemView, holder.item, position);
                    } else if (!isClick.get(position)) {
                        isClick.set(position, true);
                        seleteText.clear();
                        notifyDataSetChanged();
                        mOnItemClickListener.onItemClick(holder.itemView, holder.item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, TextView TextView, int position);
    }
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void allItemFalse(){
        for (int i = 0; i < lists.size(); i++) {
            isClick.set(i,false);
        }
        seleteText.clear();
        unselete.clear();
        notifyDataSetChanged();
    }
    /**
     * Joins the selected texts with no separator, in the order they were bound: with "S" and "M"
     * in seleteText the result is "SM", and with nothing selected it is "".
     */
    public String getItemText() {
        String[] seleteText1 = new String[seleteText.size()];
        for (int i = 0; i <seleteText.size() ; i++) {
            seleteText1[i]=seleteText.get(i);
        }
        String strings="";
        for (String item:seleteText1) {
             strings+=item;
        }
        return strings;
    }
}
