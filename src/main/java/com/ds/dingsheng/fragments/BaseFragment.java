/*
 * Base for fragments that list essay posts. On the first onCreateView it inflates getLayoutId(),
 * loads the stored user id and salt, and hashes them with KEY into sendSign. Only then does it
 * call initView, so subclasses can rely on mView, mContext, myId and sendSign there, and later
 * calls reuse the same view. Helpers wire up the search bar and post button, a list layout,
 * background colours and pull-to-refresh. When a detail screen returns, onActivityResult folds
 * like, comment and share changes into a row of mData through the adapter that matches the post
 * type, and sendRequestPost fetches text on a worker thread and signals handler with message 2.
 */
package com.ds.dingsheng.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.SearchActivity;
import com.ds.dingsheng.adapters.EssayMainAdapter;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.utils.StringToMD5;
import com.ds.dingsheng.views.BottomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.ds.dingsheng.constants.AllConstants.BOTTOM_POSTING;
import static com.ds.dingsheng.constants.AllConstants.COMMENT;
import static com.ds.dingsheng.constants.AllConstants.GOOD;
import static com.ds.dingsheng.constants.AllConstants.KEY;
import static com.ds.dingsheng.constants.AllConstants.POSITION;
import static com.ds.dingsheng.constants.AllConstants.SHARE;
import static com.ds.dingsheng.constants.AllConstants.STATE_SAVE_IS_HIDDEN;
import static com.ds.dingsheng.constants.AllConstants.VIDEOORESSAY;

/**
 * Subclasses fill mData and must assign adapter, mIssueAdapter and handler before the paths that
 * use them run: onActivityResult calls one of the adapters, and sendRequestPost posts to handler.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    /**
     * Keeps the inflated layout for the life of the fragment object; once it is non-null,
     * onCreateView skips inflation and initView.
     */
    protected View mView;
    private EditText mEtSearch;
    private ImageView mIvEdit;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView mRv;
    protected int t=1;
    /**
     * Rows are addressed by the position that comes back in onActivityResult, so this list's order
     * must match the order the adapters show.
     */
    protected List<EssayMainMenu.DateBean> mData = new ArrayList<>();
    protected EssayMainAdapter adapter;
    protected EssayMainAdapter mIssueAdapter;
    protected int myId;
    protected String salt;
    protected String sendSign;
    /**
     * Starts empty and is only ever appended to, by sendRequestPost; nothing in this class clears
     * it, so an earlier response stays in front unless a subclass resets it.
     */
    protected String acceptData="";
    protected Handler handler;
    protected OnLoadListenerHelper onLoadListenerHelper;

    protected abstract int getLayoutId();

    /**
     * Runs once per cached view, after mContext, myId, salt and sendSign are set, and receives the
     * saved state passed to that first creation.
     */
    protected abstract void initView(View v, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
            mContext = getContext();
            myId = SPUtils.getUserId(mContext);
            // If reading the salt throws, salt stays null and the next line concatenates the text
            // "null" in its place, so a sign is still computed, but from that text.
            try {
                salt = SPUtils.getUserSalt(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, id 12 and salt ab hash the text 12ab followed by KEY. The sign is made
            // once per cached view, so a later change of user or salt is not picked up until the
            // view is built again.
            sendSign = StringToMD5.StringToMD5(myId+salt+KEY);
            initView(mView, savedInstanceState);
        } else {
            // The reused view may still be attached to the container from the previous view; a
            // View can have only one parent, so it is detached first to let the framework add it
            // again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    // 恢复保存的显示/隐藏状态
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acts only on recreation: it reapplies the visibility saved by onSaveInstanceState, so a
        // fragment that was hidden before being destroyed comes back hidden instead of shown.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentManager mFragmentManager = getFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            if (isSupportHidden) {
                mFragmentTransaction.hide(this);
            } else {
                mFragmentTransaction.show(this);
            }
            mFragmentTransaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 通过id获取控件
     *
     * @param id 控件id
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T fd(int id) {
        // The cast is unchecked and T comes from the caller's target type, so a wrong type throws
        // ClassCastException at the call site. mView must already be inflated, so use this only
        // from initView onward.
        return (T) mView.findViewById(id);
    }

    protected void initTopTab() {
        //搜索框
        mEtSearch = fd(R.id.et_search);
        // Returning true consumes the touch, so the field never takes focus or opens a keyboard;
        // every touch event that reaches it starts SearchActivity instead.
        mEtSearch.setOnTouchListener((v, event) -> {
            Intent intent = new Intent(mContext, SearchActivity.class);
            startActivity(intent);
            return true;
        });
        mIvEdit = fd(R.id.iv_edit);
        mIvEdit.setOnClickListener(v -> {
            // The dialog is shown through the child fragment manager under the BOTTOM_POSTING tag,
            // which ties it to this fragment rather than to the activity.
            BottomDialog dia = new BottomDialog(R.layout.dialog_bottom,mContext);
            dia.show(getChildFragmentManager(),BOTTOM_POSTING);
        });
    }
    //RecyclerView布局管理
    protected void initLlManager(RecyclerView rv, int orientation, boolean reverseLayout) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, orientation, reverseLayout);
        rv.setLayoutManager(layoutManager);
    }

    //修改整个模块的背景颜色
    protected void changeBg(int view, int color) {
        View v = fd(view);
        // The view's background must be a GradientDrawable, such as a shape drawable, or this cast
        // throws; color is a colour resource id, not a colour value.
        GradientDrawable myGrad = (GradientDrawable) v.getBackground();
        myGrad.setColor(ContextCompat.getColor(mContext, color));
    }

    //下拉刷新
    protected void initSwipeRefresh(int id) {
        swipeRefreshLayout = fd(id);
        // The layout is kept in the protected field so subclasses can attach their refresh
        // handling after this call.
        swipeRefreshLayout.setColorSchemeResources(R.color.mainColor,R.color.selectBlue,R.color.selectBotBlue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // Acts only when both the request code and the result code are 1; every other result,
            // including camera or file results, is ignored.
            if (requestCode == 1 && resultCode == 1) {
                int position = data.getIntExtra(POSITION, 0);
                // A missing POSITION extra updates row 0, and an index outside mData throws
                // IndexOutOfBoundsException.
                EssayMainMenu.DateBean bean = mData.get(position);
                // Defaults to 3, so a result without GOOD is treated as a comment and share update
                // only.
                int good = data.getIntExtra(GOOD, 3);
                int comment = data.getIntExtra(COMMENT, 0);
                int share = data.getIntExtra(SHARE, 0);
                // 3为评论和转发
                if (good == 3){
                    // 更新评论数
                    if (comment != 0){
                        // The returned counts are deltas added to the row's stored totals: with a
                        // total of 5 and a comment value of 2, the row shows 7. Only the exact
                        // text essay selects mIssueAdapter, and a missing VIDEOORESSAY extra makes
                        // equals throw NullPointerException.
                        if (data.getStringExtra(VIDEOORESSAY).equals("essay")){
                            mIssueAdapter.updateCommentNum(position,comment + bean.getTotal());
                        }else {
                            adapter.updateCommentNum(position,comment + bean.getTotal());
                        }

                    }
                    //更新转发数
                    if (share != 0){
                        if (data.getStringExtra(VIDEOORESSAY).equals("essay")){
                            mIssueAdapter.updateShareNum(position,share + bean.getForwarding());
                        }else {
                            adapter.updateShareNum(position,share + bean.getForwarding());
                        }

                    }
                    //更新点赞
                }else if (good == 1) {
                    // A row that is already liked returns at once, which also drops any comment or
                    // share delta carried in the same result.
                    if (bean.getZan().equals("ok")) {
                        return;
                    }
                    if (data.getStringExtra(VIDEOORESSAY).equals("essay")){
                        // A new like raises the highlight count by one, for example from 4 to 5,
                        // and applies the comment and share deltas in the same call.
                        mIssueAdapter.updateNum(position,"ok",bean.getHightlight() + 1,bean.getTotal()+comment,bean.getForwarding()+share);
                    }else {
                        adapter.updateNum(position,"ok",bean.getHightlight() + 1,bean.getTotal()+comment,bean.getForwarding()+share);
                    }

                }
            }
        }
    }


    /**
     * Posts a single form field with type as its name and id as its value: type uid with id 7
     * sends uid=7, and neither part is URL-encoded. Each call starts a new thread, and the caller
     * hears of success only through handler, which must be set first.
     */
    protected void sendRequestPost(String string,String id,String type){
        Thread thread=new Thread(){
            String pathString=string;
            @Override
            public void run() {
                try {
                    URL url=new URL(pathString);
                    HttpURLConnection urlConnection= (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream outputStream=urlConnection.getOutputStream();
                    PrintStream printStream=new PrintStream(outputStream);
                    printStream.print(type+"="+id);
                    // Asking for the response code sends the request. Only status 200 is read; any
                    // other status, or an IOException, ends the thread silently with no message
                    // sent.
                    if (urlConnection.getResponseCode() == 200) {
                        InputStream is =urlConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                        String data = null;
                        while ((data = br.readLine()) != null) {
                            // Lines are joined without separators, so a response that spans
                            // several lines loses its line breaks.
                            acceptData =acceptData+ data;
                        }
                        // Message 2 is the only signal of success; acceptData is written on this
                        // worker thread, so the handler should read it only after this message
                        // arrives.
                        handler.sendEmptyMessage(2);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
