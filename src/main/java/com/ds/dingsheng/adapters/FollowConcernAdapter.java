/*
 * Binds a list of users with name, avatar and a follow button, and toggles the follow state on
 * tap. Each tap flips the row's each_other flag through update, which rebinds the row so the
 * button text and colour change. It then sends a follow request. The request carries the logged-in
 * user id from SPUtils, the row's id, the salt, an MD5 sign of uid, salt and a constant, and the
 * time in seconds. The values are added in the order of the constructor's keys.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.FansMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.EmojiUtil;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注适配器
 */
public class FollowConcernAdapter extends Adapter<FansMenu.ConcernBean> {
    private   OnItemClickListener mListener;
    /**
     * Request parameter names; their order must match the five values added in the click handler.
     */
    private List<String> key = new ArrayList<>();
    private Context context;
    private FragmentActivity activity;
    public FollowConcernAdapter( FragmentActivity activity,Context context, List<FansMenu.ConcernBean> mDatas, int mLayoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, mDatas, mLayoutId, onLoadListenerHelper);
        this.activity = activity;
        this.context = context;

        key.add("id");
        key.add("fllow_id");
        key.add("salt");
        key.add("sign");
        key.add("time");
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }
    @Override
    public void convert( CommonViewHolder holder,  final FansMenu.ConcernBean object,  int  i) {
        String name = object.getName();
        try {
            name = EmojiUtil.emojiRecovery(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.setText(R.id.tv_followname, name);

        // A null picture clears the image even when the activity is no longer alive. Only a
        // non-null picture waits on ActivityHelper.isSurvive.
        if (object.getPicture() == null){
            holder.setImageUrl(R.id.civ_followpic,"");
        } else if (ActivityHelper.isSurvive(activity)){
            String picture = object.getPicture();
            // Backslashes turn into "//"; a path lacking "http" is relative and gets the media
            // host in front.
            String path = picture.replace("\\", "//");
            if (path.contains("http")){
                holder.setImageUrl(R.id.civ_followpic, "" + path);
            }else {
                holder.setImageUrl(R.id.civ_followpic, "https://www.media.example" + path);
            }
        }
        Button btnIsfollow = holder.fd(R.id.btn_isfollow);
        int id = SPUtils.getUserId(context);
        int idChild = object.getId();
        // No follow button on the row of the user who is logged in.
        if (id == idChild){
            btnIsfollow.setVisibility(View.GONE);
        } else {
            btnIsfollow.setVisibility(View.VISIBLE);
        }
        // Throws ClassCastException if the layout gives the button any background other than a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) btnIsfollow.getBackground();

        // The string "false" means not followed; every other value, "true" included, shows "已关注".
        if (object.getEach_other().equals("false")){
            btnIsfollow.setText("关注");
            drawable.setColor(ContextCompat.getColor(mContext, R.color.mainUnColor));
        } else {
            drawable.setColor(ContextCompat.getColor(mContext, R.color.followBtnBg));
            btnIsfollow.setText("已关注");

        }

        // The state changes locally first; the request's outcome is not read here.
        btnIsfollow.setOnClickListener(v -> {
            if (object.getEach_other().equals("false")){
                update(i, "true");
            } else  {
                update(i, "false");
            }
            int uid = SPUtils.getUserId(mContext);
            String sign = "";
            String salt = null;
            try {
                // On failure salt remains null, and string concatenation then writes "null" into
                // the sign input and the sent salt.
                salt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sign is the MD5 of uid, salt and the constant joined as one string, e.g. uid 42
            // gives "42" + salt + "SIGN_SALT".
            sign = StringToMD5.StringToMD5(uid + salt + "SIGN_SALT");
            List<String> valueFollower = new ArrayList<>();
            valueFollower.add("" + uid);
            // Reads the row through the position captured when this row was bound.
            valueFollower.add("" + mDatas.get(i).getId());
            valueFollower.add("" + salt);
            valueFollower.add("" + sign);
            // Current time in seconds: the millisecond value is integer-divided by 1000.
            valueFollower.add("" + TimeUtils.date2Millis(TimeUtils.getNowDate()) / 1000L);


            new AsyncTaskHelper(mContext, key, valueFollower, "https://www.api.example/api/app/following").execute();

        });
        // Only applied to rows bound after setOnItemClickListener has been called.
        if (mListener != null) {
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(mRv, v, i));
        }
    }

    public void update(int position, String eachother) {  //传入集合的索引值和新的内容
        mDatas.get(position).setEach_other(eachother);  //更新data中对应索引处的内容（注意，这步仅更新了data中的数据并没有刷新视图）
        notifyItemChanged(position); //通知adapter刷新指定索引处的数据
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }


}
