/*
 * Shows shop categories as two linked vertical lists: a left index, and a main list whose rows
 * each hold a nested grid of items. Both lists are filled from the same areatexts array, so an
 * index in one names the same category in the other. Tapping a left entry scrolls the main list to
 * that category. When the main list's scroll state changes, the left list is rebuilt around the
 * first visible category. The back button returns to MainActivity, and the search box opens
 * ShopSearchActivity.
 */
package com.ds.dingsheng.shop;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.BaseActivity;
import com.ds.dingsheng.activitys.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopAreaActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerView leftrecycler;
    private ShopAreaAdapter areaAdapter;
    private LeftRecyclerAdapter leftAdapter;
    private ImageButton areaback;
    private TextView search;
    /**
     * Public static, so its value outlives this activity instance and is shared with any code that
     * reads it.
     */
    public static int scollY;

    String[] areatexts = {"手办", "模型潮玩", "周边", "游戏周边", "票务", "IP", "品牌"};
    List<ShopAreaClass> lists = new ArrayList<>();
    List<LeftRecyclerClass> leftlists = new ArrayList<>();

    @Override
    protected void initView() {
        // Runs before the adapters are built, because both adapters are handed the lists that
        // initDate fills.
        initDate();
        recyclerView = fd(R.id.arearecycler);
        leftrecycler = fd(R.id.leftrecycler);
        areaback = fd(R.id.areaback);
        search = fd(R.id.search);
        search.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        areaAdapter = new ShopAreaAdapter(lists, this);
        recyclerView.setAdapter(areaAdapter);
        // The middle argument is 0 here; leftchangeitembg later passes the first visible main-list
        // position in its place.
        leftAdapter = new LeftRecyclerAdapter(leftlists, 0, this);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        leftrecycler.setLayoutManager(linear);
        leftrecycler.setAdapter(leftAdapter);
        areaback.setOnClickListener(this);

        leftAdapter.setOnItemClickLitener(new LeftRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LinearLayout linearLayout, int position) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Puts the main-list row with the tapped index at the top with no offset. For
                // example, tapping index 3 brings the fourth category to the top.
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                linearLayoutManager.setStackFromEnd(false);
                // For example, position 0 sets 1707 and position 2 sets 5121; onScrolled then adds
                // scroll deltas to this value.
                scollY = (position + 1) * 1707;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Log.i("sss", "" + linearLayoutManager.getChildAt(0).getHeight());
                // The first visible row's index picks the left entry that the left list is rebuilt
                // around.
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                linearLayoutManager.findViewByPosition(position).getTop();
                leftchangeitembg(leftlists, position);
                // canScrollVertically(1) is false once the main list is at its bottom, and then
                // index 6, the last of the seven areatexts entries, is chosen instead.
                if (!recyclerView.canScrollVertically(1)) {
                    leftchangeitembg(leftlists, 6);
                }
                Log.i("sa", position + "");
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // A negative value is reset to 0 on the next callback, and that callback's dy is
                // dropped. Otherwise each vertical delta is added: for example, 1707 plus a dy of
                // 40 gives 1747.
                if (scollY < 0) {
                    scollY = 0;
                    Log.i("滚动距离", scollY + "");
                } else {
                    scollY += dy;
                    Log.i("滚动距离", scollY + "");
                }
            }
        });
    }

    /**
     * Replaces the left adapter with a new one built around position, scrolls that entry to the
     * top of the left list, and attaches a click listener again. This listener scrolls the main
     * list but, unlike the one in initView, does not change scollY.
     */
    private void leftchangeitembg(List<LeftRecyclerClass> lists, int position) {
        leftAdapter = new LeftRecyclerAdapter(lists, position, ShopAreaActivity.this);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) leftrecycler.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
        linearLayoutManager.setStackFromEnd(false);
        leftrecycler.setAdapter(leftAdapter);
        leftAdapter.setOnItemClickLitener(new LeftRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LinearLayout linearLayout, int position) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                linearLayoutManager.setStackFromEnd(false);
            }
        });
    }

    private void initDate() {
        List<List<ShopAreaItemClass>> tclists = new ArrayList<>();
        List<ShopAreaItemClass> tclist = new ArrayList<>();
        for (int j = 0; j < 4; j++) {
            ShopAreaItemClass tc = new ShopAreaItemClass("没啥大" + j);
            tclist.add(tc);
        }
        tclists.add(tclist);
        // Both lists are built in areatexts order, seven entries each, so index i names the same
        // category in both recyclers.
        for (int i = 0; i < areatexts.length; i++) {
            ShopAreaClass sac = new ShopAreaClass(areatexts[i]);
            lists.add(sac);
        }
        for (int i = 0; i < areatexts.length; i++) {
            LeftRecyclerClass lrc = new LeftRecyclerClass(areatexts[i]);
            leftlists.add(lrc);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_area;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.areaback:
                // Starts MainActivity and finishes this activity. The search case, by contrast,
                // leaves this activity beneath ShopSearchActivity.
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            case R.id.search:
                startActivity(new Intent(this, ShopSearchActivity.class));
                break;
        }
    }
}
