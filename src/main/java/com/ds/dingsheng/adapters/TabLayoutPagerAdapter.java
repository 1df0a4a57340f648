/*
 * Serves a fixed list of fragments as tab pages, with each page title taken by index from a
 * parallel title list.
 */
package com.ds.dingsheng.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabLayoutPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mListFg;
    private List<String> mListTitle;

    public TabLayoutPagerAdapter(@NonNull FragmentManager fm, List<Fragment> mListFg, List<String> titleKeys) {
        super(fm);
        this.mListFg = mListFg;
        this.mListTitle = titleKeys;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mListFg.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, so the fragment list must hold at least as many
        // entries, in the same order, or getItem fails.
        return mListTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mListTitle.get(position);
    }
}
