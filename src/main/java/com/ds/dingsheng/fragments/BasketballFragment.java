/*
 * Shows a paged list of posts for one category, whose id comes from the fragment arguments under
 * "showid". initView wires a pull-to-refresh, a scroll listener and row click handlers, then
 * starts the first getData task. Each getData task posts the category id, the user id and the page
 * counter to the server on a background thread. Back on the main thread it parses the JSON and
 * either adds the page to mData or marks the end of the data. The listeners and the task share
 * number and loading: number is sent as the page index and rises by one after each page that has
 * items, and loading stops a second scroll request from starting until onPostExecute clears it.
 */
package com.ds.dingsheng.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.EssaycontentActivity;
import com.ds.dingsheng.activitys.LoginActivity;
import com.ds.dingsheng.adapters.EssayMainAdapter;
import com.ds.dingsheng.helpers.ActivityHelper;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.EssayMainMenu;
import com.ds.dingsheng.utils.SPUtils;
import com.ds.dingsheng.views.LoadDialog;
import com.ds.dingsheng.views.TopToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Describe:分类详情
 */
public class BasketballFragment extends BaseFragment {

    private Bundle bundle;
    /**
     * Created in onPreExecute only while number is 0, so only a load of the first page builds and
     * shows a loading dialog.
     */
    private Dialog dialog;
    /**
     * Zero-based page index sent as the "number" field. Refresh resets it to 0, and onPostExecute
     * advances it only after a page with items, so an end-of-data or failed page leaves it
     * unchanged and the same page is asked for again next time.
     */
    private int number=0;
    //上一页还在加载时不再请求，免得同一页加载两次
    private boolean loading;

    /**
     * Category id sent as the "id" form field of every request.
     */
    private  int id;

    @Override
    protected void initView(View view,Bundle savedInstanceState){
        bundle = getArguments();
        // The arguments must carry the category under the int key "showid" before initView runs.
        id = bundle.getInt("showid");

        initSwipeRefresh(R.id.swipe_classiall);
        // A pull-to-refresh reloads page 0 into an empty list, so the newest posts come first.
        // onPostExecute tells it apart from a load-more only by swipeRefreshLayout.isRefreshing().
        swipeRefreshLayout.setOnRefreshListener(() -> {
            number = 0;
            mData.clear();
            mIssueAdapter.notifyDataSetChanged();
            new getData().execute();
        });

        onLoadListenerHelper = new OnLoadListenerHelper() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Load state 1 is set before each scroll-triggered request. onPostExecute later
                // sets 2 after a page is appended, or 3 when the server reports no more data.
                // One gesture can call this several times: only the first one loads.
                if (loading) return;
                loading = true;
                mIssueAdapter.setLoadState(mIssueAdapter.LOADING);
                new getData().execute();
            }
        };

        mRv = fd(R.id.rv_issue);
        mIssueAdapter = new EssayMainAdapter(getActivity(),
                mContext, mData, R.layout.rvitem_mine_issue, onLoadListenerHelper);
        // Stable ids let RecyclerView match rows across the item-level notify calls made in
        // onPostExecute.
        mIssueAdapter.setHasStableIds(true);
        initLlManager(mRv, LinearLayoutManager.VERTICAL, false);
        mRv.setAdapter(mIssueAdapter);
        mRv.setItemViewCacheSize(10);

        /**
         * recyclerview的item点击时事件。启动EssaycontentActivity
         */
        mIssueAdapter.setOnItemClickListener(position -> {
            /**
             * Intent传值：
             * isgone
             * essayid：短文id
             * position：列表位置
             */

            Intent intent = new Intent(mContext, EssaycontentActivity.class);
            intent.putExtra("isgone", "ungone");
            // The post id is read from mData at the clicked position, so mData must be the same
            // list the adapter shows.
            intent.putExtra("essayid", mData.get(position).getId());
            intent.putExtra("position", position);
            // Request code 1 marks the return from the post screen.
            startActivityForResult(intent,1);
        });

        /**
         * recyclerview的item中的点赞图标点击事件
         */
        mIssueAdapter.setOnItemGoodListener(position -> {
            // 判断用户是否登录,登录则可以正常进行点赞否则跳转登录页面
            if(SPUtils.isLoginUser(mContext)){
                // The like count changes only for a logged-in user; otherwise the login screen
                // opens and the row is left as it is.
                mIssueAdapter.updateGoodNum(position);
            }else{
                startActivity(new Intent(mContext , LoginActivity.class));
            }
        });

        mRv.setHasFixedSize(true);
        mRv.addOnScrollListener(onLoadListenerHelper);

        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // First load of page 0; number is still 0, so onPreExecute shows the dialog.
        new getData().execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classiallcontent;
    }

    /**
     * 访问后台接口
     */
    private class getData extends AsyncTask<String, String, String> {
        private OkHttpClient client;
        /**
         * Kept in a field because doInBackground returns null; onPostExecute reads the response
         * here, and it stays null when the call throws IOException.
         */
        private Response response;

        /**
         * 在任务执行之前调用该方法
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /**
             * 初始化加载加载对话框
             */
            if (number == 0) {
                dialog = new LoadDialog.Builder(getContext())
                        .setMessage("加载中")
                        .setCancelable(true)
                        .setCancelOutSide(false)
                        .create();
                // The dialog is shown only while ActivityHelper.isSurvive accepts the hosting
                // activity.
                if (ActivityHelper.isSurvive(getActivity())) {
                    dialog.show();
                }
            }
        }

        /**
         * 线程开始，调用该方法，给服务器发生请求并获取服务器返回数据
         */
        @Override
        protected String doInBackground(String... arg0) {
            try {
                client = new OkHttpClient();

                /**
                 * 创建post请求参数
                 * 板块id
                 * 用户id，用户获取点赞信息
                 * 加载次数，用于分页，默认为0
                 */
                FormBody body = new FormBody.Builder()
                        .add("id", ""+id)
                        .add("uid",""+myId)
                        .add("number",""+ number)
                        .build();

                /**
                 * 创建post请求并请求当前板块中的短文列表
                 * 传值：
                 * id：当前版块id
                 * uid：当前用户id
                 * number：加载次数
                 */
                Request request = new Request.Builder()
                        .url("https://www.forum-app.example/api/app/category_post")
                        .post(body)
                        .build();
                //获取返回参数
                response = client.newCall(request).execute();
                response.body().source().request(Long.MAX_VALUE); // 在后台读完响应体，主线程的 string() 只取内存中的数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is not used; the result travels through the response field.
            return null;
        }

        @Override
        protected void onPostExecute(String dataAfter) {
            // Cleared before any early return, so a failed or empty load does not block the next
            // scroll load.
            loading = false;
            try {
                /**
                 * 后台接口未返回任何内容，提示系统错误，并结束本次请求
                 */
                if (response ==null){
                    // A null response means the request threw in doInBackground, so there is no
                    // body to read.
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    /**
                     * 移除初始化加载框
                     */
                    if (ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }

                // string() reads the body already buffered in the background; an IOException here
                // is caught below and skips the rest of the parsing.
                String result = response.body().string();
                /**
                 * 后台接口返回错误，提示系统错误，并结束本次请求
                 */
                if (result.contains("System Error")) {
                    // The raw text is checked before Gson runs, so an error page is never parsed
                    // as a post list.
                    TopToast.initTopToast(mContext, "系统维护，请稍后重试");
                    /**
                     * 移除初始化加载框
                     */
                    if (ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    return;
                }

                Gson gson = new Gson();
                EssayMainMenu menu = gson.fromJson(result, EssayMainMenu.class);
                List<EssayMainMenu.DateBean> mainBeanList = menu.getDate();

                //首项id为0表示没有更多数据
                if (mainBeanList.get(0).getId() == 0) {
                    // number is not advanced here, so the next scroll load asks for the same page
                    // again.
                    mIssueAdapter.setLoadState(mIssueAdapter.LOADING_END);
                    if (number == 0 && ActivityHelper.isSurvive(getActivity())) {
                        dialog.dismiss();
                    }
                } else {
                    // Count of posts received, for example 10, used for the insert positions
                    // below.
                    int position = mainBeanList.size();
                    if (swipeRefreshLayout.isRefreshing()) {
                        // On refresh the list was emptied, so the items fill indices 0..size-1.
                        for (int i = 0; i < position; i++) {
                            mData.add(i, mainBeanList.get(i));
                            mIssueAdapter.notifyItemInserted(i);
                        }
                    } else {
                        mData.addAll(mainBeanList);
                        // The new items follow the rows already shown.
                        mIssueAdapter.notifyItemRangeInserted(mData.size() - position, position);
                        // Only the load-more path sets LOADING_COMPLETE; the refresh path leaves
                        // the load state as it was.
                        mIssueAdapter.setLoadState(mIssueAdapter.LOADING_COMPLETE);
                    }

                    /**
                     * 移除初始化加载框
                     */
                    if (number==0) {
                        if (ActivityHelper.isSurvive(getActivity())) {
                            dialog.dismiss();
                        }
                    }
                    // After page 0 is loaded, number becomes 1, so the next scroll load asks for
                    // page 1.
                    number++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also reached after a caught IOException, so the refresh spinner always stops on this
            // path.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
