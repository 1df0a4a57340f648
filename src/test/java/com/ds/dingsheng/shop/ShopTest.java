/*
 * Walks the shop tab end to end in one test: it dismisses the buy fragment's notification dialog,
 * then follows the tiles to my shop, the area screen, search, a second-level list, its sort and
 * filter controls, a product page, the cart and back home. Each screen is entered through open,
 * which takes the next started intent and checks its target, so the intents must be consumed in
 * the order the clicks started them. The last part restarts the area screen in a small landscape
 * configuration and drags its list by hand.
 */
package com.ds.dingsheng.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTest {

    /**
     * Throws on null when the position has no bound holder, so callers idle or scroll before using
     * it.
     */
    private static View row(Activity a, int recycler, int position) {
        return ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Follows the started intent: asserts its screen and opens it. */
    private static <T extends Activity> T open(Class<T> c) {
        Intent i = nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    @Test
    public void shopTabLeadsToAreasSortedListDetailMyShopSearchAndCart() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_buy);
        BuyFragment buy = fragment(main, BuyFragment.class);
        // The dialog lives in the fragment's child manager under the tag notification; after
        // confirm, idle lets the dismissal run, and the check accepts the dialog being either
        // dropped or hidden.
        DialogFragment note = (DialogFragment) buy.getChildFragmentManager().findFragmentByTag("notification");
        note.getDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(note.getDialog() == null || !note.getDialog().isShowing());
        ListView list = buy.getView().findViewById(R.id.listView);
        // Builds the first row straight from the adapter with no convert view, so no layout pass
        // is needed.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("商品0", text(first, R.id.indexshoptitle));
        first.performClick();
        // Reading this intent here consumes it, so the next open sees the one the my-shop tile
        // starts.
        assertEquals("商品0", nextStarted().getStringExtra("title"));

        buy.getView().findViewById(R.id.my).performClick();
        MyShopActivity my = open(MyShopActivity.class);
        assertEquals(8, ((RecyclerView) my.findViewById(R.id.toolrecycler)).getAdapter().getItemCount());
        row(my, R.id.toolrecycler, 1).performClick();
        // The second tool row answers with a toast instead of starting a screen.
        assertEquals("优惠券", ShadowToast.getTextOfLatestToast());

        buy.getView().findViewById(R.id.shoparea).performClick();
        ShopAreaActivity area = open(ShopAreaActivity.class);
        assertEquals(7, ((RecyclerView) area.findViewById(R.id.leftrecycler)).getAdapter().getItemCount());
        // The left index and the card list hold the same count, one card per index entry.
        assertEquals(7, ((RecyclerView) area.findViewById(R.id.arearecycler)).getAdapter().getItemCount());
        click(area, R.id.search);
        ShopSearchActivity search = open(ShopSearchActivity.class);
        click(search, R.id.cancel);
        assertTrue(search.isFinishing());
        // Tapping the fifth index entry scrolls the cards so that card 4 is the first visible one.
        row(area, R.id.leftrecycler, 4).performClick();
        idle();
        RecyclerView cards = area.findViewById(R.id.arearecycler);
        assertEquals(4, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());
        // Scrolling back and idling lets holder 0 be laid out before row reads it.
        cards.scrollToPosition(0);
        idle();
        View card = row(area, R.id.arearecycler, 0);
        assertEquals("手办", text(card, R.id.areaname));
        // Each card holds its own inner list; position 2 is expected to open a list titled with
        // the card's name and that position, as the title check below shows.
        View item = ((RecyclerView) card.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(2).itemView;
        item.performClick();
        item.performClick();   // a quick second tap opens the list twice

        ShopTwoAreaActivity two = open(ShopTwoAreaActivity.class);
        // Both taps each started a screen, so two copies are on the record and both are opened in
        // order.
        ShopTwoAreaActivity twice = open(ShopTwoAreaActivity.class);
        click(twice, R.id.listbuju);   // the grid, on the top one only, which Back then closes
        twice.onBackPressed();
        assertEquals("手办2", text(two, R.id.twotitle));
        // The price button toggles on each tap: first low to high, then high to low, as the row
        // titles show.
        click(two, R.id.rb3);
        assertEquals("价格低0", text(row(two, R.id.tworecycler, 0), R.id.twoshoptitle));
        click(two, R.id.rb3);
        assertEquals("价格高0", text(row(two, R.id.tworecycler, 0), R.id.twoshoptitle));
        click(two, R.id.rb2);
        assertEquals("新品0", text(row(two, R.id.tworecycler, 0), R.id.twoshoptitle));
        click(two, R.id.screen);
        // The filter opens as a popup window, reached through the application shadow's latest
        // popup.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter.isShowing());
        RecyclerView labels = filter.getContentView().findViewById(R.id.IPrecyclerview);
        labels.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Confirming after picking the second label toasts that label's name.
        filter.getContentView().findViewById(R.id.determine).performClick();
        assertEquals("动物", ShadowToast.getTextOfLatestToast());
        filter.dismiss();
        row(two, R.id.tworecycler, 3).performClick();

        InformationActivity info = open(InformationActivity.class);
        assertEquals("新品3", text(info, R.id.shoptitle));
        click(info, R.id.shopcat);
        ShopCatActivity cat = open(ShopCatActivity.class);
        assertEquals("合计：¥506.90", text(cat, R.id.cattotal));
        // Finishes the product page as it starts the main screen.
        click(info, R.id.gou);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(info.isFinishing());

        // on a small phone turned sideways one card fills the area list, and a finger drags it up
        RuntimeEnvironment.setQualifiers("w533dp-h320dp-land");
        RecyclerView areas = start(ShopAreaActivity.class).findViewById(R.id.arearecycler);
        assertEquals(1, areas.getChildCount());
        long t = SystemClock.uptimeMillis();
        // The events go straight to the list in its own coordinates: down five pixels above its
        // bottom edge, a move to five pixels below its top, then up, all sharing one down time.
        areas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, areas.getHeight() - 5, 0));
        areas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 5, 0));
        areas.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 5, 0));
        idle();
        // A positive offset shows the drag scrolled the single large card.
        assertTrue(areas.computeVerticalScrollOffset() > 0);
    }
}
