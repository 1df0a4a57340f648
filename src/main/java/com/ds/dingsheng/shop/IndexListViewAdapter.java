/*
 * ArrayAdapter for the shop home list: each row shows an item's title and, when tapped, opens
 * InformationActivity with that title as the "title" extra. Positions 3 and 8 are inflated from
 * listview_item2 instead and get neither a title nor a click handler.
 */
package com.ds.dingsheng.shop;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.dingsheng.R;

import java.util.List;

public class IndexListViewAdapter extends ArrayAdapter<IndexListViewClass> {
    int resourceId;
    private Context mContext;
    /**
     * Hold the views of the row most recently built by getView and are refilled by init on each
     * call; the click listener captures the item, not these fields.
     */
    private TextView indexshoptitle;
    private RelativeLayout R1;

    public IndexListViewAdapter(Context context, int textViewResourceId, List<IndexListViewClass> object) {
        super(context, textViewResourceId, object);
        resourceId = textViewResourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IndexListViewClass indexListViewClass = getItem(position);
        // A new row view is inflated on every call, so each row gets its own listener tied to its
        // own item.
        View view;
        if (position == 3 || position == 8) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_item2, parent, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_item, parent, false);
            init(view);
            indexshoptitle.setText(indexListViewClass.getTitle());
            R1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), InformationActivity.class);
                    intent.putExtra("title", indexListViewClass.getTitle());
                    getContext().startActivity(intent);
                    Log.i("数据", position + "");
                }
            });
        }
        return view;
    }

    private void init(View view) {
        indexshoptitle = (TextView) view.findViewById(R.id.indexshoptitle);
        R1 = (RelativeLayout) view.findViewById(R.id.R1);
    }
}
