/*
 * Base RecyclerView adapter that shows one row per data item plus one extra footer row at the end.
 * The footer's look follows loadState, which callers change with setLoadState while they fetch
 * more data. Subclasses bind ordinary rows in convert; this class picks the layout for each
 * position and draws the footer. After attaching, it also scrolls back to the top whenever rows
 * are inserted at position 0.
 */
package com.ds.dingsheng.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.ImagepreviewActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.views.NineGridTextLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带“加载更多”底部条目的通用适配器，最后一个条目为item_loadmore
 */
public abstract class Adapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values accepted by setLoadState; any other value shows the footer text "没有更多了" without the
     * progress bar.
     */
    public final int LOADING = 1;          //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3;      //没有更多
    /**
     * Only two view types: a data row, or the footer that follows the last data row.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    protected Context mContext;
    protected List<T> mDatas;
    protected RecyclerView mRv;
    private int mLayoutId;
    /**
     * Starts as loading complete, so the footer is hidden until a caller changes the state.
     */
    private int loadState = LOADING_COMPLETE;

    /**
     * @param loadListener 滚动到底部的监听，调用者自己addOnScrollListener，这里不再注册
     */
    public Adapter(Context context, List<T> datas, int layoutId, OnLoadListenerHelper loadListener) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(CommonViewHolder holder, T item, int position);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so subclasses can reach the list they are shown in.
        mRv = recyclerView;
        // 首页插入到底部条目前面时回到顶部，否则列表会跟着底部条目停在最后
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only inserts that start at 0 scroll to the top; appending more rows before the
                // footer does not move the list.
                if (positionStart == 0) recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mDatas.size(); with 3 items, positions 0 to 2 are rows and 3 is
        // the footer.
        return position == mDatas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer always uses item_loadmore; every data row uses the layout given to the
        // constructor.
        int layoutId = viewType == TYPE_FOOTER ? R.layout.item_loadmore : mLayoutId;
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommonViewHolder viewHolder = (CommonViewHolder) holder;
        // Data rows are handed to convert and return early; the code below binds only the footer.
        if (getItemViewType(position) == TYPE_ITEM) {
            convert(viewHolder, mDatas.get(position), position);
            return;
        }
        ProgressBar pb = viewHolder.fd(R.id.pb_loadmore);
        TextView tv = viewHolder.fd(R.id.tv_loadmore);
        // 加载完成时隐藏底部条目
        pb.setVisibility(loadState == LOADING ? View.VISIBLE : View.GONE);
        tv.setVisibility(loadState == LOADING_COMPLETE ? View.GONE : View.VISIBLE);
        tv.setText(loadState == LOADING ? "正在加载..." : "没有更多了");
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the footer, so with an empty list the footer is the only
        // row.
        return mDatas.size() + 1;
    }

    //配合setHasStableIds(true)，以位置作为id
    @Override
    public long getItemId(int position) {
        // The id is the position, so when rows are inserted or removed an item's id changes.
        return position;
    }

    /**
     * 设置加载状态：1 正在加载，2 加载完成，3 没有更多
     */
    public void setLoadState(int state) {
        // Only the footer row is redrawn; data rows are not rebound.
        loadState = state;
        notifyItemChanged(mDatas.size());
    }

    //九宫格图片点击，进入大图预览
    protected void ninePicListener(NineGridTextLayout ninePicLayout) {
        ninePicLayout.setListener(new NineGridTextLayout.OnItemPictureClickListener() {
            @Override
            public void onLongClickListener(View view, int position, int size, String imgUrl, List<String> urlList, ImageView img) {

            }

            @Override
            public void onItemPictureClick(int position, int size, String imgUrl, List<String> urlList, ImageView img) {
                Intent intent = new Intent(mContext, ImagepreviewActivity.class);
                // The cast requires urlList to be an ArrayList; any other List type throws
                // ClassCastException here.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) urlList);
                intent.putExtra("start_item_position", position);
                intent.putExtra("start_item_image_position", size);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the login screen from the adapter's context, for subclasses whose rows need a
     * logged-in user.
     */
    protected void unLogin() {
        mContext.startActivity(new Intent(mContext, LoginActivity.class));
    }
}
