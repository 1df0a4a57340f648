/*
 * Binds fan notification rows, each showing an avatar and name. A row whose name is null has its
 * content hidden and gets no click handler. Any other row gets an avatar URL normalised like the
 * rest of the app's images and a name with its emoji restored. Row taps go to an optional listener
 * with the RecyclerView, the view and the position.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsFansMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FansNewsAdapter extends Adapter<NewsFansMenu.FansBean> {

    private OnItemClickListener listener;
    private FragmentActivity activity;

    public interface OnItemClickListener {
        /**
         * click event.
         *
         * @param recyclerView   RecyclerView
         * @param view           itemview
         * @param tcolumn        position
         */
        void onItemClick(RecyclerView recyclerView, View view, int tcolumn);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public FansNewsAdapter(FragmentActivity activity,Context context, List<NewsFansMenu.FansBean> datas, int layoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, datas, layoutId, onLoadListenerHelper);
        this.activity = activity;
    }

    @Override
    public void convert(CommonViewHolder holder, NewsFansMenu.FansBean item, int position) {
        RelativeLayout rl_followcontent = holder.fd(R.id.rl_followcontent);

        // A null name hides the whole content block, and no click handler is attached for that
        // row.
        if(item.getName() == null) {
            rl_followcontent.setVisibility(View.GONE);
        } else {
            rl_followcontent.setVisibility(View.VISIBLE);
            // Avatar loads are skipped once ActivityHelper.isSurvive reports the activity is no
            // longer alive.
            if(ActivityHelper.isSurvive(activity)) {
                if (item.getPicture() == null) {
                    // A missing picture still goes through setImageUrl, as an empty URL.
                    holder.setImageUrl(R.id.civ_followpic, "");
                } else {
                    // Backslashes become "//" and paths without "http" get the static host
                    // prefixed.
                    String userheadpic = item.getPicture().replace("\\", "//");
                    if (!userheadpic.contains("http")) {
                        userheadpic = "https://www.static-host.example" + userheadpic;
                    }
                    holder.setImageUrl(R.id.civ_followpic, userheadpic);
                }
            }
            String name = item.getName();
            try {
                // If emoji restoration throws, the stored name is shown as it is.
                name = EmojiUtil.emojiRecovery(name);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tv_followname,name);

            // The row listener is only attached if it was set before this row was bound.
            if (listener != null) {
                //设置条目点击事件
                holder.itemView.setOnClickListener(view -> listener.onItemClick(mRv, view, position));
            }
        }

    }
}
