/*
 * Robolectric tests for the "me" tab of the home screen, run against the stub server with a
 * teacher signed in. The helpers switch a home activity to that tab and read its pull-to-refresh
 * message list, skipping the header row. They also seed the local store with the teacher's own
 * posts. The tests check the header fields, paging from the store and from the server, the empty
 * state, insertion through a broadcast and the header shortcuts. The statically imported home,
 * tabs, tab, idle, waitFor, started and X come from HomeTest.
 */
package com.ralvevan.android.hzb.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.MessageIdDao;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdMe;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.request.UserInfoRequest;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.ManageKlassActivity;
import com.ralvevan.android.hzb.ui.activity.MessageCommentActivity;
import com.ralvevan.android.hzb.ui.activity.ProfileActivity;
import com.ralvevan.android.hzb.ui.album.MeFragment;
import com.ralvevan.android.hzb.util.ChatBadgeManager;
import com.ralvevan.android.hzb.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralvevan.android.hzb.ui.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Application context, set afresh in setUp for every test.
     */
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestAccount.signInTeacher(context);
        // The badge manager is a shared singleton, so its cash is cleared here; otherwise an
        // earlier test's amount would carry into the header test's expected rise.
        ChatBadgeManager.getInstance().clearCash();
        ChatBadgeManager.getInstance().getSms();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps its state out of the next one; tests that stop
        // it midway start it again themselves.
        StubServer.stop();
    }

    /**
     * Selects the me tab and idles the main looper so the fragment is attached before it is looked
     * up by its "tab.me" tag; the cast assumes that tag holds a MeFragment.
     */
    static MeFragment meTab(HomeActivity home) {
        tabs(home).setCurrentTab(HomeActivity.TAB_ME);
        idle();
        return (MeFragment) tab(home, "tab.me");
    }

    static ListView messages(MeFragment me) {
        // The layout holds a PullToRefreshListView wrapper; getRefreshableView returns the inner
        // ListView, whose counts and positions include header rows.
        return ((PullToRefreshListView) me.getView().findViewById(R.id.my_message_list)).getRefreshableView();
    }

    /** Message rows of the list (the header row is not one). */
    static int rows(MeFragment me) {
        ListView list = messages(me);
        // With one header and three messages, getCount is 4 and this returns 3.
        return list.getCount() - list.getHeaderViewsCount();
    }

    static long row(MeFragment me, int index) {
        ListView list = messages(me);
        // Message index 0 maps to adapter position getHeaderViewsCount(), so with one header it
        // reads position 1 and returns that Message's _id.
        return ((Message) list.getItemAtPosition(list.getHeaderViewsCount() + index))._id;
    }

    static String text(MeFragment me, int id) {
        return ((TextView) me.getView().findViewById(id)).getText().toString();
    }

    /**
     * Writes a post by the signed-in teacher both as a Message and as a MessageIdMe entry with the
     * same createAt; the store-only test expects such a post to show on the tab.
     */
    static void storeMine(long id, String text, long createAt) {
        Message message = new Message();
        message._id = id;
        message.userId = TestAccount.TEACHER_ID;
        message.type = Message.TYPE_POST;
        message.text = text;
        // The millisecond value becomes the Calendar that both records share.
        message.createAt = CommonUtils.createCalendarByMillis(createAt);
        DbFacade.insertOrUpdate(message);
        MessageIdDao.insertOrUpdate(new MessageIdMe(id, message.createAt));
    }

    @Test
    public void headerShowsNameCoinAndCashAndFadesTheCashRise() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        // the home screen's badge update brought 2.00 of new cash
        waitFor(() -> ChatBadgeManager.getInstance().getCash() == 2.0);

        // The tab opens only after the home screen has raised the pending cash to 2.0, so the
        // fragment sees the rise when it builds its header.
        final MeFragment me = meTab(home);
        assertEquals("王老师", text(me, R.id.my_name));
        assertEquals("好评值:120", text(me, R.id.my_coin));
        waitFor(() -> text(me, R.id.my_cash).length() > 0);
        // the "+2.00" fade ran (Robolectric plays it at once) and ended on the full balance
        assertEquals("+2.00", text(me, R.id.added_cash));
        assertEquals(View.GONE, me.getView().findViewById(R.id.added_cash).getVisibility());
        assertEquals("￥12.50", text(me, R.id.my_cash));
        // After showing it, the fragment has taken the pending cash, leaving the manager at zero.
        assertEquals(0.0, ChatBadgeManager.getInstance().getCash(), 0);
    }

    @Test
    public void myMessagesShowFromTheStoreThenLoadOlderAtTheEndAndNewerFromTheTop() throws Exception {
        storeMine(4002, "下周六上午举行亲子运动会，欢迎家长报名参加。", 1717286400000L);
        HomeActivity home = home(new Intent()).get();
        // Stopping the server after the home screen is built but before the tab opens makes the
        // tab's own requests fail, so only the stored post can show.
        StubServer.stop();
        final MeFragment me = meTab(home);
        // no server: what the store holds shows, and both the user and the list requests fail
        waitFor(() -> rows(me) == 1 && ShadowToast.shownToastCount() >= 2);
        assertEquals(4002, row(me, 0));

        StubServer.start();
        final PullToRefreshListView list = (PullToRefreshListView) me.getView().findViewById(R.id.my_message_list);
        // setRefreshing starts the end-of-list load; its page holds 4001, which is appended after
        // 4002.
        list.setRefreshing();  // the pull at the list end: older than the last row, appended
        waitFor(() -> rows(me) == 2);
        assertEquals(4002, row(me, 0));
        assertEquals(4001, row(me, 1));
        // Waits for that refresh to finish before the top pull starts, so the two loads do not
        // overlap.
        waitFor(() -> !list.isRefreshing());

        // Calls the fragment's listener directly; the newest page then replaces the list, three
        // rows from 4004 down to 4001.
        me.onPullDownToRefresh(list);  // newest page in place of the list
        waitFor(() -> rows(me) == 3);
        assertEquals(4004, row(me, 0));
        assertEquals(4001, row(me, 2));

        // Builds the view for the first message position, just past the header, and clicks it; the
        // comment screen must get that message's id.
        messages(me).getAdapter().getView(messages(me).getHeaderViewsCount(), null, messages(me)).performClick();
        assertEquals(4004, started(home, MessageCommentActivity.class).getLongExtra(X + "message-id", -1));
    }

    @Test
    public void withoutMessagesTheBlankViewShows() throws Exception {
        // 张老师 has published nothing
        UserInfoRequest request = new UserInfoRequest(1003, null);
        // Fetches user 1003 synchronously so that user is stored before the account preferences
        // are switched to it.
        request.executeSync();
        // Writing the id and credential into the account preferences makes the next home screen
        // run as user 1003.
        context.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(AccountManager.KEY_ID, 1003).putString(AccountManager.KEY_CREDENTIAL, "13800000003:123456")
                .commit();
        final MeFragment me = meTab(home(new Intent()).get());
        final View blank = me.getView().findViewById(R.id.view_blank_me);
        // The blank view appears only once the empty result has arrived, and by then the loading
        // view must be hidden.
        waitFor(() -> blank.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.getView().findViewById(R.id.loading_view).getVisibility());
        assertEquals(0, rows(me));
    }

    @Test
    public void aSavedMessageAppearsThroughTheChangedBroadcast() throws Exception {
        final MeFragment me = meTab(home(new Intent()).get());
        // Three rows come from the server before the draft is added.
        waitFor(() -> rows(me) == 3);

        Message draft = Message.createDraft(Message.TYPE_RECORD, false, "今天学会了跳绳", new java.util.ArrayList<String>(),
                null, false, 101, "");
        DbFacade.insertOrUpdate(draft);
        // The changed broadcast carries the draft's id and flag 1; the fragment inserts that
        // message at the top, making four rows with the draft first.
        context.sendBroadcast(new Intent("hzb.message.action.changed")
                .putExtra(X + "message-id", draft._id).putExtra(X + "flag", 1));
        waitFor(() -> rows(me) == 4);
        assertEquals(draft._id, row(me, 0));
    }

    @Test
    public void headerShortcutsOpenTheirTargets() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        final MeFragment me = meTab(home);
        View content = me.getView();
        waitFor(() -> rows(me) == 3);

        content.findViewById(R.id.me_enter_profile).performClick();
        Intent profile = started(home, ProfileActivity.class);
        assertEquals(TestAccount.TEACHER_ID, profile.getLongExtra(X + "user-id", -1));

        content.findViewById(R.id.me_manage_classes).performClick();
        started(home, ManageKlassActivity.class);

        content.findViewById(R.id.me_invite_teacher).performClick();
        // The invite shortcut starts a chooser through the application, so it is read from the
        // application's shadow, and the share intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("一年级一班"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("classId=101"));

        content.findViewById(R.id.me_go_shopping).performClick();
        // A null result means the shopping shortcut started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the user request stored the ranking of the school's teachers with them
        content.findViewById(R.id.me_coin).performClick();
        // The coin shortcut shows a dialog whose first ranking bar names the teacher from the
        // stored ranking.
        Dialog ranking = ShadowDialog.getLatestDialog();
        assertTrue(ranking.isShowing());
        assertEquals("王老师", ((TextView) ranking.findViewById(R.id.ranking_bar_1).findViewById(R.id.user_name))
                .getText().toString());
        ranking.dismiss();
    }

    @Test
    public void profileShowsTheUsersNameAndClassesFromTheServer() throws Exception {
        // Opens the profile of user 1002; setup() runs the whole activity lifecycle before the
        // server reply is awaited.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context, ProfileActivity.class).putExtra(X + "user-id", 1002L)).setup().get();
        final ListView classes = (ListView) profile.findViewById(R.id.profile_classes);
        waitFor(() -> classes.getAdapter().getCount() == 1);
        ChatsTest.shownRow(classes, 0);
        assertEquals("李老师", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("二年级三班", ((com.ralvevan.android.hzb.entity.Klass) classes.getAdapter().getItem(0)).name);
        // Loading the profile also stores the user locally.
        assertNotNull(UserDao.getUserById(1002));
    }
}
