/*
 * Checks the search screen. It is opened by touching the search box on the recommend tab and
 * rejects an empty query with a toast. It shows results as text is typed, opens a post from a
 * result and shows a hint when nothing matches. Typed words are kept as history, newest first,
 * until cleared. history reads the history labels in display order. results finds the newest
 * result fragment, because each typed text can add one.
 */
package com.ds.dingsheng.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.RecommendFragment;
import com.ds.dingsheng.fragments.SearchmainFragment;
import com.ds.dingsheng.fragments.SearchresultFragment;
import com.ds.dingsheng.server.ForumServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityTest extends AppTest {

    /**
     * Labels are read in child order, which is the shown order, so the list can be compared with
     * an expected newest-first list.
     */
    private static List<String> history(SearchActivity s) {
        ViewGroup flow = fragment(s, SearchmainFragment.class).getView().findViewById(R.id.flow_history);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) l.add(((TextView) flow.getChildAt(i)).getText().toString());
        return l;
    }

    /** The result fragment added for the text typed last. */
    private static View results(SearchActivity s) {
        List<androidx.fragment.app.Fragment> fs = s.getSupportFragmentManager().getFragments();
        // Walks the fragment list from its end so the result fragment added most recently wins
        // when several exist. Fails the test if there is none.
        for (int i = fs.size() - 1; i >= 0; i--) if (fs.get(i) instanceof SearchresultFragment) return fs.get(i).getView();
        throw new AssertionError("no result list");
    }

    @Test
    public void searchPostsKeepsHistoryNewestFirstAndClearsIt() throws Exception {
        MainActivity main = start(MainActivity.class);
        touch(fragment(main, RecommendFragment.class).getView().findViewById(R.id.et_search));
        Intent open = nextStarted();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        // the touch's down and up each start it: one screen, single task, takes both
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);

        SearchActivity s = start(SearchActivity.class, open);
        click(s, R.id.tv_search);
        // An empty box only raises this toast and starts no search.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        type(s.getWindow().getDecorView(), R.id.et_search, "半程马拉松");
        idle();
        RecyclerView rv = results(s).findViewById(R.id.rv_searchresult);
        // Results arrive asynchronously, so the test waits for the title before clicking. The
        // clicked row's index is the title's position among the shown rows.
        waitUntil("results", () -> rowTexts(rv, R.id.tv_resulttitle).contains("第一次跑完半程马拉松"));
        // opening a result keeps the word too
        rv.getChildAt(rowTexts(rv, R.id.tv_resulttitle).indexOf("第一次跑完半程马拉松")).performClick();
        Intent post = nextStarted();
        assertEquals(EssaycontentActivity.class.getName(), post.getComponent().getClassName());
        // The post intent carries the id under "essayid"; it must name the post whose title was
        // clicked.
        int id = post.getIntExtra("essayid", 0);
        assertEquals("第一次跑完半程马拉松", ForumServer.posts().stream().filter(p -> p.id == id).findFirst().get().title);

        type(s.getWindow().getDecorView(), R.id.et_search, "没有这个词");
        idle();
        View none = results(s).findViewById(R.id.tv_searchhint);
        // For a word with no match, the result fragment shows its hint view instead of rows.
        waitUntil("no result", () -> none.getVisibility() == View.VISIBLE);
        // cleared and typed again: one result list, the old ones gone
        type(s.getWindow().getDecorView(), R.id.et_search, "");
        type(s.getWindow().getDecorView(), R.id.et_search, "没有这个词");
        idle();
        // Exactly one result fragment remains after the text is emptied and typed again, so old
        // result lists are removed rather than stacked.
        assertEquals(1, s.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchresultFragment).count());
        click(s, R.id.tv_search);

        SearchActivity again = start(SearchActivity.class);
        // A new SearchActivity reads the saved history: the word typed last comes first, the empty
        // text is not kept, and the word typed twice appears once.
        assertEquals(List.of("没有这个词", "半程马拉松"), history(again));
        again.findViewById(R.id.tv_historyclear).performClick();
        assertTrue(history(again).isEmpty());
        // The clearing is stored, so a new screen also shows no history.
        assertTrue(history(start(SearchActivity.class)).isEmpty());
    }
}
