package com.ralvevan.android.hzb.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.database.MessageIdDao;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.ui.album.ChatFragment;
import com.ralvevan.android.hzb.ui.album.ContactFragment;
import com.ralvevan.android.hzb.ui.album.MainFragment;
import com.ralvevan.android.hzb.ui.album.MainTabFragment;
import com.ralvevan.android.hzb.ui.album.MeFragment;
import com.ralvevan.android.hzb.ui.widget.TitleBar;
import com.ralvevan.android.hzb.ui.widget.composer.ComposerPanelView;
import com.ralvevan.android.hzb.util.ChatBadgeManager;
import com.ralvevan.android.hzb.util.PushHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String X = "hzb.activity.extra.";

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestAccount.signInTeacher(context);
        // the badge manager is a process-wide singleton: start each test with nothing pending
        ChatBadgeManager.getInstance().clearCash();
        ChatBadgeManager.getInstance().getSms();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    // ------------------------------------------------------------------ helpers

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, its clock moving 100 ms each time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met");
    }

    static ActivityController<HomeActivity> home(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return controller;
    }

    static FragmentTabHost tabs(HomeActivity home) {
        return (FragmentTabHost) home.findViewById(R.id.home_bottom_tab);
    }

    static Fragment tab(HomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The unread dot of a tab's indicator (Robolectric's TabHost keeps the indicators with their specs). */
    static boolean dot(HomeActivity home, String tag) {
        View indicator = shadowOf(shadowOf(tabs(home)).getSpecByTag(tag)).getIndicatorAsView();
        return indicator.findViewById(R.id.tab_indicator_unread).getVisibility() == View.VISIBLE;
    }

    static Intent started(Context from, Class<?> target) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void clickEdit(HomeActivity home) {
        View main = tab(home, "tab.main").getView();
        ((ViewGroup) main.findViewById(R.id.title_bar)).getChildAt(1).performClick();
        idle();
    }

    static Klass klass(long id, String name) {
        Klass klass = new Klass();
        klass._id = id;
        klass.name = name;
        KlassDao.insertOrUpdate(klass);
        return klass;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void theTabsOpenTheirFragmentsAndSwitchingHidesAndShowsThem() throws Exception {
        // a draft indexed for the home feed, as NewMessageActivity saves it
        Message draft = Message.createDraft(Message.TYPE_RECORD, false, "今天学会了跳绳", new ArrayList<String>(),
                null, false, 101, "");
        DbFacade.insertOrUpdate(draft);
        MessageIdDao.insertOrUpdate(new MessageIdHome(draft._id, draft.createAt));

        HomeActivity home = home(new Intent()).get();
        FragmentTabHost tabHost = tabs(home);
        assertEquals("tab.main", tabHost.getCurrentTabTag());
        Fragment main = tab(home, "tab.main");
        assertTrue(main instanceof MainFragment);
        // its first page lists the home feed from the local store
        ListView trends = (ListView) ((ViewPager) main.getView().findViewById(R.id.fragment_main_pager))
                .getChildAt(0).findViewById(R.id.main_page_list);
        assertEquals(1, trends.getAdapter().getCount());

        tabHost.setCurrentTab(HomeActivity.TAB_CHAT);
        idle();
        Fragment chat = tab(home, "tab.chat");
        assertTrue(chat instanceof ChatFragment);
        assertTrue(chat.getUserVisibleHint());
        assertFalse(main.getUserVisibleHint());

        tabHost.setCurrentTab(HomeActivity.TAB_CONTACT);
        idle();
        assertTrue(tab(home, "tab.contact") instanceof ContactFragment);
        assertFalse(chat.getUserVisibleHint());

        tabHost.setCurrentTab(HomeActivity.TAB_ME);
        idle();
        assertTrue(tab(home, "tab.me") instanceof MeFragment);
        assertTrue(tab(home, "tab.me").getUserVisibleHint());
    }

    @Test
    public void plusOpensAndClosesTheComposerBackClosesItFirstAndItsItemsOpenTheComposer() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        final ComposerPanelView panel = (ComposerPanelView) home.findViewById(R.id.home_composer_panel);
        View plus = home.findViewById(R.id.home_composer);

        plus.performClick();
        waitFor(panel::isOpened);
        plus.performClick();
        waitFor(() -> !panel.isOpened() && !panel.isAnimating());
        assertEquals(View.GONE, panel.getVisibility());

        plus.performClick();
        waitFor(panel::isOpened);
        home.onBackPressed();
        waitFor(() -> !panel.isOpened() && !panel.isAnimating());
        assertFalse(home.isFinishing());

        GridView menu = (GridView) panel.findViewById(R.id.composer_menu);
        menu.getAdapter().getView(0, null, menu).performClick();
        assertEquals(1, started(home, NewMessageActivity.class).getIntExtra(X + "type", -1));
        menu.getAdapter().getView(1, null, menu).performClick();
        assertEquals(4, started(home, NewMessageActivity.class).getIntExtra(X + "type", -1));
    }

    @Test
    public void editButtonGuidesWithoutClassOpensTheOnlyClassOrAsksWhichOne() throws Exception {
        HomeActivity home = home(new Intent()).get();

        clickEdit(home);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide);
        guide.findViewById(R.id.bt_ok).performClick();
        assertFalse(guide.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        klass(101, "一年级一班");
        clickEdit(home);
        Intent only = started(home, NewMessageActivity.class);
        assertEquals(4, only.getIntExtra(X + "type", -1));
        assertEquals(101, only.getIntExtra("classId", -1));
        assertEquals("一年级一班", only.getStringExtra(X + "title"));

        klass(102, "二年级三班");
        clickEdit(home);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(guide, picker);
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        int second = "二年级三班".equals(list.getAdapter().getItem(0).toString()) ? 0 : 1;
        shadowOf(picker).clickOnItem(second);
        idle();
        Intent picked = started(home, NewMessageActivity.class);
        assertEquals(102, picked.getIntExtra("classId", -1));
        assertEquals("二年级三班", picked.getStringExtra(X + "title"));
    }

    @Test
    public void unreadCountsFromTheServerSetTheDotsAndSmsLowersTheCounterOnce() throws Exception {
        ActivityController<HomeActivity> controller = home(new Intent());
        final HomeActivity home = controller.get();
        // seed: one unread home message, one praise, unread chats, 2.00 new cash, 1 SMS sent
        waitFor(() -> dot(home, "tab.main"));
        assertTrue(dot(home, "tab.chat"));
        assertTrue(dot(home, "tab.contact"));
        assertTrue(dot(home, "tab.me"));
        waitFor(() -> AccountManager.getCurrentAccountUser().getSmsTimes() == 49);

        // back on the screen: a new update (the server reports no more SMS) and the delayed re-show
        controller.pause().resume();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        idle();
        assertEquals(49, (int) AccountManager.getCurrentAccountUser().getSmsTimes());
        assertTrue(dot(home, "tab.main"));
    }

    @Test
    public void aPushReachesTheShowingTabsAndUpdatesTheBadges() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        waitFor(() -> dot(home, "tab.me"));
        ChatBadgeManager.getInstance().clearCash();

        tabs(home).setCurrentTab(HomeActivity.TAB_ME);
        idle();
        View me = tab(home, "tab.me").getView();
        final TextView name = (TextView) me.findViewById(R.id.my_name);
        final TextView cash = (TextView) me.findViewById(R.id.my_cash);
        // the me tab's own user request is answered
        waitFor(() -> cash.length() > 0);
        User stale = AccountManager.getCurrentAccountUser();
        stale.setName("旧名字");
        UserDao.insertOrUpdate(stale);

        String json = "{\"t\":5,\"pt\":\"" + Base64.encodeToString("cash".getBytes("utf-8"), Base64.NO_WRAP) + "\"}";
        PushHelper.PushDispatcher.handlePush(home, json);
        // the me tab asks for the user again; the badge update finds no new cash any more
        waitFor(() -> "王老师".equals(name.getText().toString()));
        waitFor(() -> !dot(home, "tab.me"));
    }

    @Test
    public void aMalformedPushIsLoggedAndDropped() throws Exception {
        ShadowLog.clear();
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        PushHelper.PushDispatcher.handlePush(context, "{not json");
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg != null && item.msg.startsWith("Parse push failed");
        }
        assertTrue(logged);
    }

    @Test
    public void anIntentWithTargetExtrasOpensTheTabAndTheMainPageItNames() throws Exception {
        Intent intent = new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_MAIN)
                .putExtra("hzb.activity.main-frag.extra.target-tab", MainTabFragment.TYPE_COMPLETE);
        ActivityController<HomeActivity> controller = home(intent);
        final HomeActivity home = controller.get();
        final ViewPager pager = (ViewPager) tab(home, "tab.main").getView().findViewById(R.id.fragment_main_pager);
        waitFor(() -> pager.getCurrentItem() == 2);

        controller.newIntent(new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_MAIN)
                .putExtra("hzb.activity.main-frag.extra.target-tab", MainTabFragment.TYPE_QUEST_ANSWER));
        waitFor(() -> pager.getCurrentItem() == 1);

        controller.newIntent(new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_ME));
        idle();
        assertEquals("tab.me", tabs(home).getCurrentTabTag());
    }
}
