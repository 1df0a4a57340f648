/*
 * Runs end-to-end tests of the people screens: another user's page, the following and fan lists,
 * my own centre, profile editing, the message centre, and lists that must stop loading when the
 * backend is down. Other users' actions are sent with act through the app's AsyncTaskHelper, so
 * they reach the backend the way the app's own requests do. seedActivity gives a user one post,
 * one forward, one collect and one reply, which later tests expect as counts of 1. Most checks
 * wait with shows, which searches the visible view tree for a text, because lists fill in after
 * their requests answer.
 */
package com.ds.dingsheng.activitys;

import static com.ds.dingsheng.fragments.RecommendFeedTest.dragToEnd;
import static com.ds.dingsheng.fragments.RecommendFeedTest.loading;
import static com.ds.dingsheng.fragments.RecommendFeedTest.pullDown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ds.dingsheng.AppTest;
import com.ds.dingsheng.R;
import com.ds.dingsheng.fragments.BeFollowedFragment;
import com.ds.dingsheng.fragments.FollowcontentFragment;
import com.ds.dingsheng.fragments.MecollectFragment;
import com.ds.dingsheng.fragments.MepostbackFragment;
import com.ds.dingsheng.fragments.MepostingFragment;
import com.ds.dingsheng.fragments.MerecommendFragment;
import com.ds.dingsheng.fragments.MyFragment;
import com.ds.dingsheng.fragments.NewsFansFragment;
import com.ds.dingsheng.fragments.NewsReplyFragment;
import com.ds.dingsheng.fragments.NewsSystemFragment;
import com.ds.dingsheng.fragments.UserBeFollowedFragment;
import com.ds.dingsheng.fragments.UsercollectFragment;
import com.ds.dingsheng.fragments.UserBeFollowedFragment;
import com.ds.dingsheng.fragments.UserFollowFragment;
import com.ds.dingsheng.fragments.UserpostbackFragment;
import com.ds.dingsheng.fragments.UserpostingFragment;
import com.ds.dingsheng.fragments.UserrecommendFragment;
import com.ds.dingsheng.helpers.AsyncTaskHelper;
import com.ds.dingsheng.server.ForumServer;
import com.ds.dingsheng.utils.GetPhoto;
import com.ds.dingsheng.utils.SPUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 18-22: a user's page, following and fans, my centre, editing my profile, the message centre. */
public class PeopleTest extends AppTest {
    private static final String PW = "abc12345";

    /** What another user did elsewhere, sent to the backend through the app's own request helper. */
    private static void act(String api, Object... kv) {
        // Arguments alternate key and value, and values go through String.valueOf: act("collect",
        // "id", 7, "aid", 3) posts keys id and aid with values "7" and "3". An odd count of
        // arguments throws on the last key.
        List<String> k = new ArrayList<>(), v = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) { k.add((String) kv[i]); v.add(String.valueOf(kv[i + 1])); }
        // Callers wait on the backend for the effect rather than on this call.
        new AsyncTaskHelper(RuntimeEnvironment.getApplication(), k, v, "https://api.forum.example/api/app/" + api).execute();
    }

    /** A post, a forward, a collect and a reply to a comment by u (logged in, so the backend knows its salt). */
    private static ForumServer.Post seedActivity(ForumServer.User u, String title) {
        // The first post on the backend is used as another user's post: its author writes the
        // comment that u replies to, and u forwards and collects that post.
        ForumServer.Post first = ForumServer.posts().get(0);
        int other = first.id;
        ForumServer.Comment asked = ForumServer.addComment(ForumServer.user(first.uid), first, "楼主的评论");
        act("article", "id", u.id, "topic", "湖人", "title", title, "content", "<p>" + title + "</p>");
        act("news_share", "id", other, "uid", u.id);
        act("collect", "id", u.id, "aid", other);
        act("reply", "salt", u.salt, "pid", other, "replyid", asked.id, "content", title + "的回复");
        waitUntil("the reply", () -> ForumServer.comments(other).stream().anyMatch(c -> c.uid == u.id));
        // Returns the first post whose author is u, which is the article sent above.
        return ForumServer.posts().stream().filter(p -> p.uid == u.id).findFirst().get();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String number(View item) { return ((TextView) item.findViewById(R.id.tv_mynumber)).getText().toString(); }

    /** Whether a shown TextView under v holds s. */
    private static boolean shows(View v, String s) {
        // Hidden views and their children are skipped, so text in an off-screen page or a gone
        // view does not count.
        if (v == null || !v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        // Searches children depth-first; the first match ends the search.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /**
     * Explicit intents on the application context, used to open screens with chosen extras instead
     * of tapping through.
     */
    private static Intent to(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    /** Pulls the list in page down and waits until it is back, showing s. */
    private static void refreshShows(View page, int swipe, String s) {
        SwipeRefreshLayout layout = page.findViewById(swipe);
        pullDown(layout);
        // Waiting for the spinner to stop as well as for the text keeps the old copy of the text,
        // still on screen during the refresh, from ending the wait early.
        waitUntil("refreshed " + s, () -> !layout.isRefreshing() && shows(page, s));
    }

    /** The backend out of reach while r runs, as when the phone loses its network. */
    static void offline(Runnable r) throws Exception {
        // ForumServer keeps its HttpServer in the static field running; stop(0) closes it without
        // any delay for exchanges in progress.
        ReflectionHelpers.<HttpServer>getStaticField(ForumServer.class, "running").stop(0);
        try {
            r.run();
        } finally {
            // Runs in finally, so the backend comes back even when r fails; the field is cleared
            // before ensureStarted is called again.
            ReflectionHelpers.setStaticField(ForumServer.class, "running", null);
            ForumServer.ensureStarted();
        }
    }

    @Test
    public void userPageFromAuthorShowsLevelCountsTabsAndFollows() {
        registerAndLogin("13900131801", PW);
        ForumServer.User b = ForumServer.userByPhone("13900131801");
        ForumServer.Post bPost = seedActivity(b, "B的篮球帖");
        // B's saved login is removed before A registers and logs in; from here on A is the viewer.
        SPUtils.removeUser(RuntimeEnvironment.getApplication());
        registerAndLogin("13900131802", PW);
        int a = ForumServer.userByPhone("13900131802").id;

        EssaycontentActivity essay = start(EssaycontentActivity.class, to(EssaycontentActivity.class).putExtra("essayid", bPost.id).putExtra("isgone", "ungone"));
        waitUntil("the post", () -> text(essay, R.id.tv_essayusername).equals(b.name));
        click(essay, R.id.tv_essayusername);
        // Built through a controller so that its lifecycle can be driven step by step at the end
        // of the test.
        ActivityController<UserActivity> pageC = Robolectric.buildActivity(UserActivity.class, shadowOf(essay).getNextStartedActivity()).setup().visible();
        UserActivity page = pageC.get();
        waitUntil("B's page", () -> text(page, R.id.tv_username).equals(b.name));
        assertEquals("Lv.1", text(page, R.id.tv_userrank));
        // seedActivity gave B one post, forward, collect and reply, so each of the four counts
        // must be 1.
        for (int id : new int[]{R.id.tv_postingnum, R.id.tv_recommendnum, R.id.tv_collectnum, R.id.tv_postbacknum}) assertEquals("1", text(page, id));

        ViewPager tabs = page.findViewById(R.id.vp_usercontent);
        Class<?>[] frags = {UserpostingFragment.class, UserrecommendFragment.class, UsercollectFragment.class, UserpostbackFragment.class};
        String other = ForumServer.posts().get(0).title;
        // Row texts per tab in pager order: B's post, the other post twice (forwarded, then
        // collected), and the text of B's reply.
        String[] rows = {"B的篮球帖", other, other, "B的篮球帖的回复"};
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentItem(i);
            // The fragment is looked up only after its page is selected.
            Fragment f = fragment(page, frags[i].asSubclass(Fragment.class));
            String row = rows[i];
            waitUntil("tab " + i, () -> shows(f.getView(), row));
        }

        click(page, R.id.tv_right);
        waitUntil("follow", () -> ForumServer.has("follow", a, b.id));
        // The button text switches between 取消关注 and " 关注", the latter with a leading space.
        assertEquals("取消关注", text(page, R.id.tv_right));
        click(page, R.id.tv_right);
        waitUntil("unfollow", () -> !ForumServer.has("follow", a, b.id));
        assertEquals(" 关注", text(page, R.id.tv_right));

        // followed on the post, unfollowed on B's page: the post shows it on return
        click(essay, R.id.btn_isfollowing);
        waitUntil("follow from the post", () -> ForumServer.has("follow", a, b.id));
        click(essay, R.id.tv_essayusername);
        // Started directly from the post's recorded intent; this second page is not kept in a
        // controller.
        UserActivity again = start(UserActivity.class, shadowOf(essay).getNextStartedActivity());
        waitUntil("B's page again", () -> text(again, R.id.tv_right).equals("取消关注"));
        click(again, R.id.tv_right);
        waitUntil("unfollow from the page", () -> !ForumServer.has("follow", a, b.id));
        again.onBackPressed();
        // The page's result is delivered by hand with code 5 to the post's pending request, and
        // the post's follow button must then show the unfollowed state.
        shadowOf(essay).receiveResult(shadowOf(essay).getNextStartedActivityForResult().intent, 5, shadowOf(again).getResultIntent());
        assertEquals(" 关注", text(essay, R.id.btn_isfollowing));

        // my own page opened from B's and closed again, in the phone's order: B's page still follows B
        pageC.pause().stop();
        // A's own page uses the same activity class as B's page; its follow button is gone.
        ActivityController<UserActivity> mine = Robolectric.buildActivity(UserActivity.class, to(UserActivity.class).putExtra("essayuserid", a)).setup();
        assertEquals(View.GONE, mine.get().findViewById(R.id.tv_right).getVisibility());
        mine.pause();
        // B's page resumes while A's page is only paused, and A's page is torn down afterwards;
        // the tap below must still reach B's id, not A's.
        pageC.restart().resume();
        mine.stop().destroy();
        click(page, R.id.tv_right);
        waitUntil("follow again", () -> ForumServer.has("follow", a, b.id));
    }

    @Test
    public void followingAndFansListsFollowBack() {
        // B is registered without logging in; A is the logged-in user.
        register("13900131901", PW);
        registerAndLogin("13900131902", PW);
        int a = ForumServer.userByPhone("13900131902").id;
        ForumServer.User b = ForumServer.userByPhone("13900131901");
        // B follows A: id is the follower and fllow_id the user followed, as the wait below shows.
        act("following", "id", b.id, "fllow_id", a);
        waitUntil("B follows A", () -> ForumServer.has("follow", b.id, a));

        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        View me = fragment(main, MyFragment.class).getView();
        waitUntil("my counts", () -> number(me.findViewById(R.id.my_fans)).equals("1"));
        me.findViewById(R.id.my_fans).performClick();
        // The fans item opens FollowingActivity, which holds both the following list and the fans
        // list.
        FollowingActivity lists = start(FollowingActivity.class, nextStarted());

        View following = fragment(lists, FollowcontentFragment.class).getView();
        // A follows nobody, so the following tab shows its tips view instead of rows.
        waitUntil("following list", () -> following.findViewById(R.id.tv_tips).isShown());
        View fans = fragment(lists, BeFollowedFragment.class).getView();
        waitUntil("fans list", () -> shows(fans, b.name));
        RecyclerView rv = fans.findViewById(R.id.rv_followcontent);
        TextView button = rv.getChildAt(0).findViewById(R.id.btn_isfollow);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        // A follows back from the fans row; that row's button must then read 已关注.
        waitUntil("follow back", () -> ForumServer.has("follow", a, b.id));
        assertEquals("已关注", ((TextView) rv.getChildAt(0).findViewById(R.id.btn_isfollow)).getText().toString());

        UserActivity page = start(UserActivity.class, to(UserActivity.class).putExtra("essayuserid", b.id));
        // B's following count shows as ".1"; the wait ends once B's one follow is loaded.
        waitUntil("B's page", () -> text(page, R.id.tv_followingnum).equals(".1"));
        click(page, R.id.tv_followingnum);
        FollowingActivity bLists = start(FollowingActivity.class, shadowOf(page).getNextStartedActivity());
        View bFollowing = fragment(bLists, UserFollowFragment.class).getView();
        waitUntil("B's following list", () -> shows(bFollowing, ForumServer.user(a).name));
        RecyclerView bRows = bFollowing.findViewById(R.id.rv_followcontent);
        // A's own row in B's following list has no follow button.
        assertEquals(View.GONE, bRows.getChildAt(0).findViewById(R.id.btn_isfollow).getVisibility());
        View bFans = fragment(bLists, UserBeFollowedFragment.class).getView();
        waitUntil("B's fans", () -> shows(bFans, ForumServer.user(a).name));
        // C follows B and B follows C: each list pulled again shows C first, with a button, where my row was
        ForumServer.User c = ForumServer.addUser("13900131903", null, "h18丙");
        act("following", "id", b.id, "fllow_id", c.id);
        act("following", "id", c.id, "fllow_id", b.id);
        waitUntil("B and C", () -> ForumServer.has("follow", b.id, c.id) && ForumServer.has("follow", c.id, b.id));
        for (View list : new View[]{bFollowing, bFans}) {
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_follow);
            // setRefreshing(true) does not call the refresh listener, so the private mListener is
            // fetched by reflection and called to reload the list.
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            waitUntil("the list again", () -> !swipe.isRefreshing() && shows(list, c.name));
            View first = ((RecyclerView) list.findViewById(R.id.rv_followcontent)).findViewHolderForAdapterPosition(0).itemView;
            // C, added last, must now come first and keep a visible follow button, unlike A's own
            // row.
            assertEquals(c.name, ((TextView) first.findViewById(R.id.tv_followname)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.btn_isfollow).getVisibility());
        }
    }

    @Test
    public void myCentreShowsProfileCountsAndMyLists() {
        // B is registered only to follow A; A logs in and gets the seeded activity.
        register("13900132001", PW);
        registerAndLogin("13900132002", PW);
        ForumServer.User a = ForumServer.userByPhone("13900132002");
        int b = ForumServer.userByPhone("13900132001").id;
        seedActivity(a, "A的足球帖");
        act("following", "id", b, "fllow_id", a.id);
        waitUntil("B follows A", () -> ForumServer.has("follow", b, a.id));

        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        View me = fragment(main, MyFragment.class).getView();
        waitUntil("my profile", () -> text(main, R.id.tv_mename).equals(a.name));
        assertEquals(main.getString(R.string.sign), text(main, R.id.tv_mysign));
        int[] items = {R.id.my_follow, R.id.my_fans, R.id.my_rank, R.id.my_integral, R.id.my_posting, R.id.my_postback, R.id.my_recommend, R.id.my_collect};
        // Expected numbers follow the order of items: A follows 0 users, has 1 fan, and has one of
        // each seeded action; rank and integral are compared as the screen shows them.
        String[] want = {"0", "1", "1", "12.0", "1", "1", "1", "1"};
        for (int i = 0; i < items.length; i++) assertEquals(want[i], number(me.findViewById(items[i])));

        String other = ForumServer.posts().get(0).title;
        int[] tabs = {R.id.my_posting, R.id.my_postback, R.id.my_recommend, R.id.my_collect};
        Class<?>[] frags = {MepostingFragment.class, MepostbackFragment.class, MerecommendFragment.class, MecollectFragment.class};
        String[] rows = {"A的足球帖", "A的足球帖的回复", other, other};
        for (int i = 0; i < 4; i++) {
            // Each count item of the centre opens its own list fragment.
            click(main, tabs[i]);
            Fragment f = fragment(main, frags[i].asSubclass(Fragment.class));
            String row = rows[i];
            waitUntil("my tab " + i, () -> shows(f.getView(), row));
            if (i == 1) assertTrue(shows(f.getView(), "：楼主的评论"));   // the comment my reply answers
        }

        // my collected post, opened from the list, uncollected and liked there: back in the list its row goes
        Fragment collects = fragment(main, MecollectFragment.class);
        ((RecyclerView) collects.getView().findViewById(R.id.rv_mineposting)).getChildAt(0).performClick();
        // The row opened is the post collected in seedActivity; the intent is kept so the post's
        // result can be routed back to the centre.
        Intent toPost = nextStarted();
        EssaycontentActivity post = start(EssaycontentActivity.class, toPost);
        waitUntil("the post", () -> text(post, R.id.tv_essayusername).length() > 0);
        click(post, R.id.iv_issuemore);
        ((DialogFragment) post.getSupportFragmentManager().findFragmentByTag("reportessay")).getView().findViewById(R.id.tv_collectessay).performClick();
        // The like after uncollecting is a second change made on the post page before returning.
        waitForToast("已取消收藏");
        click(post, R.id.tv_issuegood);
        post.onBackPressed();
        // The post page's own result code and intent go back to the centre's pending request.
        shadowOf(main).receiveResult(toPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        assertTrue(shows(collects.getView(), "暂无收藏内容"));

        // the phone changed on another device: the centre keeps it as the app reads it
        act("change_phone", "id", a.id, "phone", "13900132003");
        waitUntil("phone changed", () -> ForumServer.user(a.id).phone.equals("13900132003"));
        // Switching to another tab and back shows the centre afresh; the saved login user must
        // then become the new phone number.
        click(main, R.id.rb_recommend);
        click(main, R.id.rb_me);
        waitUntil("the new phone", () -> loginUser(main).equals("13900132003"));
    }

    private static String loginUser(Activity a) {
        // Any exception from SPUtils.getLoginUser becomes an AssertionError, so the call fits a
        // lambda with no throws clause.
        try { return SPUtils.getLoginUser(a); } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void editProfileChecksThenSavesAvatarNameGenderSign() throws Exception {
        registerAndLogin("13900132101", PW);
        ForumServer.User a = ForumServer.userByPhone("13900132101");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        waitUntil("my profile", () -> text(main, R.id.tv_mename).equals(a.name));
        click(main, R.id.rl_tomedata);
        Intent toEdit = nextStarted();
        MedataActivity edit = start(MedataActivity.class, toEdit);
        assertEquals(a.name, text(edit, R.id.et_changename));
        assertEquals("保密", text(edit, R.id.tv_showgender));

        // Each row holds a name, a sign and the toast expected on save: a blank name, a banned
        // word in the name, a banned word in the sign, and a name with a space and punctuation.
        String[][] checks = {{"  ", "", "请输入用户名"}, {"赌博达人", "", "用户名存在敏感词"},
                {"小明", "fuck", "个性签名存在敏感词"}, {"小 明!", "", "用户名只能包含汉字、字母、数字及下划线"}};
        for (String[] c : checks) {
            type(edit.getWindow().getDecorView(), R.id.et_changename, c[0]);
            type(edit.getWindow().getDecorView(), R.id.et_changesign, c[1]);
            click(edit, R.id.btn_medatadone);
            // Read right after the click, without waiting.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        click(edit, R.id.rl_changegender);
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("choicegender"))
                .getDialog().findViewById(R.id.tv_boy).performClick();
        idle();
        assertEquals("男", text(edit, R.id.tv_showgender));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.rl_changepic);
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("choicepic"))
                .getDialog().findViewById(R.id.btn_photofile).performClick();
        idle();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(edit.getCacheDir(), "avatar.png");
        // A small file is picked first; the camera picture taken afterwards must be what gets
        // saved.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(png.toPath(), bytes);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // a picture taken after it replaces it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(edit, R.id.rl_changepic);
        PhotopostActivityTest.dialogClick(edit, "choicepic", R.id.btn_phototake);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera output is written by hand to GetPhoto.mTempPhotoPath before the OK result,
        // which carries no data.
        byte[] taken = PhotopostActivityTest.picture(new File(GetPhoto.mTempPhotoPath), Color.BLUE);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        // Spaces around the name are trimmed on save, as the stored 新名字_1 shows.
        type(edit.getWindow().getDecorView(), R.id.et_changename, " 新名字_1 ");
        type(edit.getWindow().getDecorView(), R.id.et_changesign, "今天也要开心😀");
        click(edit, R.id.btn_medatadone);
        waitForToast("修改成功");
        ForumServer.User saved = ForumServer.user(a.id);
        assertEquals("新名字_1", saved.name);
        assertEquals(1, saved.sex);
        assertEquals("今天也要开心[[%F0%9F%98%80]]", saved.self);   // stored as the other save stores an emoji
        assertArrayEquals(taken, ForumServer.upload(saved.picture));

        assertTrue(edit.isFinishing());
        // The edit screen's result updates the centre, which is checked straight after without a
        // reload.
        shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新名字_1", text(main, R.id.tv_mename));
        assertEquals("今天也要开心😀", text(main, R.id.tv_mysign));

        // a sign with an emoji, picture unchanged: the centre shows it as typed
        click(main, R.id.rb_recommend);
        click(main, R.id.rb_me);   // the centre shown again loads the profile from the server
        // Gives the reload from the server a second to land before the edit screen opens.
        LikeTest.settle();
        click(main, R.id.rl_tomedata);
        Intent again = nextStarted();
        MedataActivity edit2 = start(MedataActivity.class, again);
        type(edit2.getWindow().getDecorView(), R.id.et_changesign, "开心😀");
        click(edit2, R.id.btn_medatadone);
        // Finishing marks the save as done; no toast text is checked this time.
        waitUntil("saved", edit2::isFinishing);
        shadowOf(main).receiveResult(again, shadowOf(edit2).getResultCode(), shadowOf(edit2).getResultIntent());
        assertEquals("开心😀", text(main, R.id.tv_mysign));
        assertArrayEquals(taken, ForumServer.upload(ForumServer.user(a.id).picture));   // the picture kept
        click(main, R.id.rb_recommend);
        click(main, R.id.rb_me);
        LikeTest.settle();
        assertEquals("开心😀", text(main, R.id.tv_mysign));   // as loaded from the server too
    }

    @Test
    public void messageCentreShowsFansRepliesAndSystemWithUnreadMarks() {
        registerAndLogin("13900132201", PW);
        ForumServer.User b = ForumServer.userByPhone("13900132201");
        SPUtils.removeUser(RuntimeEnvironment.getApplication());
        registerAndLogin("13900132202", PW);
        int a = ForumServer.userByPhone("13900132202").id;
        // A's question is posted through act, so A has a post for B to reply to.
        act("article", "id", a, "topic", "湖人", "title", "A的提问", "content", "<p>谁来回答</p>");
        waitUntil("A's post", () -> ForumServer.posts().stream().anyMatch(p -> p.uid == a));
        int post = ForumServer.posts().stream().filter(p -> p.uid == a).findFirst().get().id;
        // B replies on A's post with B's salt, although B is no longer logged in on the phone.
        act("reply", "salt", b.salt, "pid", post, "content", "我来回答");
        act("following", "id", b.id, "fllow_id", a);
        waitUntil("B follows A", () -> ForumServer.has("follow", b.id, a));

        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        // The red dot on the me tab shows unread messages before the centre is opened.
        waitUntil("red dot", () -> main.findViewById(R.id.tv_reddot).getVisibility() == View.VISIBLE);
        click(main, R.id.fl_mynews);
        Intent toNews = nextStarted();
        MynewsActivity news = start(MynewsActivity.class, toNews);
        SlidingTabLayout tabs = news.findViewById(R.id.slid_mynews);
        // Tabs 0 and 2 carry unread marks; selecting each of those pages below must hide its mark.
        assertEquals(View.VISIBLE, tabs.getMsgView(0).getVisibility());
        assertEquals(View.VISIBLE, tabs.getMsgView(2).getVisibility());

        View replies = fragment(news, NewsReplyFragment.class).getView();
        waitUntil("replies", () -> shows(replies, "A的提问"));
        // Pulled again after the first load to check that a refresh keeps the row.
        refreshShows(replies, R.id.swipe_news, "A的提问");
        ((RecyclerView) replies.findViewById(R.id.rv_newspostbackcontent)).getChildAt(0).performClick();
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(EssaycontentActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the reply row opens that post by its id.
        assertEquals(post, open.getIntExtra("essayid", 0));

        ViewPager pager = news.findViewById(R.id.vp_mynewscontent);
        pager.setCurrentItem(0);
        idle();
        assertEquals(View.GONE, tabs.getMsgView(0).getVisibility());
        View fans = fragment(news, NewsFansFragment.class).getView();
        waitUntil("fans", () -> shows(fans, b.name));
        refreshShows(fans, R.id.swipe_follow, b.name);
        pager.setCurrentItem(2);
        idle();
        assertEquals(View.GONE, tabs.getMsgView(2).getVisibility());
        View system = fragment(news, NewsSystemFragment.class).getView();
        waitUntil("system messages", () -> shows(system, "欢迎加入论坛"));
        refreshShows(system, R.id.swipe_news, "欢迎加入论坛");
        // Returning from the message centre, even with RESULT_CANCELED, must clear the red dot.
        shadowOf(main).receiveResult(toNews, Activity.RESULT_CANCELED, null);
        waitUntil("red dot gone", () -> main.findViewById(R.id.tv_reddot).getVisibility() == View.GONE);
    }

    /** Pulls the list of that screen down, the backend out of reach: the spinner stops all the same. */
    private static void refreshFails(FragmentActivity a, Class<? extends Fragment> list, int swipe) {
        SwipeRefreshLayout layout = fragment(a, list).getView().findViewById(swipe);
        pullDown(layout);
        // Only the spinner stopping is required; what the list shows is not checked.
        waitUntil("the spinner of " + list.getSimpleName() + " to stop", () -> !layout.isRefreshing());
    }

    @Test
    public void listsStopLoadingWhenTheBackendIsOutOfReach() throws Exception {
        registerAndLogin("13900132301", PW);
        ForumServer.User a = ForumServer.userByPhone("13900132301");
        // Messages are seeded before any screen opens, so the first load already includes them.
        for (int i = 1; i <= 10; i++) ForumServer.systemMessage(a.id, "通知" + i, "第" + i + "条");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        // All screens are opened and loaded while the backend is up; only the refreshes below run
        // offline.
        FollowingActivity mine = start(FollowingActivity.class, to(FollowingActivity.class).putExtra("userorme", "me").putExtra("showfollow", "following"));
        FollowingActivity theirs = start(FollowingActivity.class, to(FollowingActivity.class)
                .putExtra("userorme", "user").putExtra("showfollow", "following").putExtra("showid", a.id));
        // Selecting page 1 also creates its neighbours, pages 0 and 2, which are the three pages
        // refreshed offline below.
        UserActivity page = start(UserActivity.class, to(UserActivity.class).putExtra("essayuserid", a.id));
        ((ViewPager) page.findViewById(R.id.vp_usercontent)).setCurrentItem(1);
        MynewsActivity news = start(MynewsActivity.class, to(MynewsActivity.class));
        ViewPager pager = news.findViewById(R.id.vp_mynewscontent);
        pager.setCurrentItem(2);
        idle();
        RecyclerView rows = fragment(news, NewsSystemFragment.class).getView().findViewById(R.id.rv_systemcontent);
        waitUntil("a page of system messages", () -> rows.getAdapter().getItemCount() == 11);

        offline(() -> {
            // Dragging to the end asks for the next page; offline, that must show the delay toast
            // and leave loading(rows) false.
            dragToEnd(rows);
            waitForToast("网络延迟，请稍后重试");
            assertFalse(loading(rows));
            refreshFails(news, NewsSystemFragment.class, R.id.swipe_news);
            refreshFails(news, NewsReplyFragment.class, R.id.swipe_news);
            // The fans page is selected first, so its fragment view is in place before its list is
            // pulled.
            pager.setCurrentItem(0);
            idle();
            refreshFails(news, NewsFansFragment.class, R.id.swipe_follow);
            refreshFails(mine, FollowcontentFragment.class, R.id.swipe_follow);
            // Both lists of another user's FollowingActivity use the swipe id swipe_follow.
            for (Class<? extends Fragment> c : List.of(UserFollowFragment.class, UserBeFollowedFragment.class)) refreshFails(theirs, c, R.id.swipe_follow);
            for (Class<? extends Fragment> c : List.of(UserpostingFragment.class, UserrecommendFragment.class, UsercollectFragment.class))
                refreshFails(page, c, R.id.swipe_medata);
            refreshFails(main, MepostingFragment.class, R.id.swipe_medata);
        });
    }
}
