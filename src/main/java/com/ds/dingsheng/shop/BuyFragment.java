package com.ds.dingsheng.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.BaseFragment;
import com.ds.dingsheng.views.BottomDialog;

import java.util.List;

public class BuyFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton shopcat, shoparea, my;
    private ListView listView;
    private List<IndexListViewClass> listViewClassList;
    private IndexListViewAdapter adapter;

    /**
     * Runs on every view creation, so the notification dialog appears each time this fragment's
     * view is built.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
     init();
    }

    private void init() {
        // Shown through the child fragment manager so the dialog belongs to this fragment, under
        // the tag "notification".
        BottomDialog dialog = new BottomDialog(R.layout.dialog_notifition, mContext);
        dialog.show(getChildFragmentManager(), "notification");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void onClick(View v) {

    }
}
