/*
 * Robolectric tests of the home activity: its bottom tabs and their fragments, the main tab's
 * pager of trend, question and works pages, the plus composer panel, the edit button's choice of
 * class, unread dots driven by server counts and pushes, and intents that name a tab to open. Each
 * test signs the seeded teacher in, resets the chat badge singleton first and stops the stub
 * server afterwards. The static helpers are shared with other tests: waitFor advances the main
 * looper's clock in 100 ms steps, started reads the next activity the application was asked to
 * start, and page and shownRows find a pager page and read only the rows really on screen.
 */
package com.ralvevan.android.hzb.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.services.PublishService;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.ui.activity.QuestionDetailActivity;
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
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix of the activity extras' keys; the tests add a suffix such as type, title or
     * image-list.
     */
    static final String X = "hzb.activity.extra.";

    /**
     * The application context, set before each test.
     */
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
        // Runs after every test, failed or not, so no stub server is left running.
        StubServer.stop();
    }

    // ------------------------------------------------------------------ helpers

    static void idle() {
        // idleFor moves the paused main looper's clock 100 ms forward and runs every task due in
        // that span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, its clock moving 100 ms each time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds bound the wait: 20 seconds of looper time and at least 5 seconds of real
        // sleep, which gives background threads time to post their results.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // fail throws, so a caller never goes on past a condition that was not met.
        fail("condition not met");
    }

    static ActivityController<HomeActivity> home(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // The idle after setup runs the tasks the activity posted while starting.
        idle();
        return controller;
    }

    static FragmentTabHost tabs(HomeActivity home) {
        return (FragmentTabHost) home.findViewById(R.id.home_bottom_tab);
    }

    static Fragment tab(HomeActivity home, String tag) {
        // Fragments are found by their tab tag, such as tab.main; the result is null while no
        // fragment has that tag.
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The unread dot of a tab's indicator (Robolectric's TabHost keeps the indicators with their specs). */
    static boolean dot(HomeActivity home, String tag) {
        View indicator = shadowOf(shadowOf(tabs(home)).getSpecByTag(tag)).getIndicatorAsView();
        // Only VISIBLE counts as a dot; INVISIBLE and GONE both mean no unread mark.
        return indicator.findViewById(R.id.tab_indicator_unread).getVisibility() == View.VISIBLE;
    }

    static Intent started(Context from, Class<?> target) {
        // Reads the application's queue of started activities, so starts from any activity show up
        // here. Each call takes the next intent, so calls must follow the starts in order.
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

    /** The list of the main tab's page at position, opened with a tap on its title. */
    static ListView page(HomeActivity home, String title, final int position) throws InterruptedException {
        Fragment main = tab(home, "tab.main");
        ArrayList<View> titles = new ArrayList<View>();
        main.getView().findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) titles.get(0).getParent()).performClick();
        // Robolectric draws no frames: the pager's smooth scroll is stepped as each frame would
        final View pager = main.getView().findViewById(R.id.fragment_main_pager);
        waitFor(() -> {
            pager.computeScroll();
            // The wait ends when the scroll reaches the page offset: for example page 2 of a
            // 480-pixel-wide pager stops at 960.
            return pager.getScrollX() == position * pager.getWidth();
        });
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, which is
        // how the page fragment is found.
        Fragment page = main.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_main_pager + ":" + position);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.main_page_list)).getRefreshableView();
    }

    /** The texts (view textId) of the list's rows laid out and showing in the window, with a size. */
    static List<String> shownRows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts when it and all its ancestors are visible, it has a height, and some of
            // it is on screen; getGlobalVisibleRect returns false for a row that is wholly clipped
            // away.
            if (row.isShown() && row.getHeight() > 0 && row.getGlobalVisibleRect(new Rect())) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void theTabsOpenTheirFragmentsAndSwitchingHidesAndShowsThem() throws Exception {
        HomeActivity home = home(new Intent()).get();
        FragmentTabHost tabHost = tabs(home);
        // The main tab is current right after start.
        assertEquals("tab.main", tabHost.getCurrentTabTag());
        Fragment main = tab(home, "tab.main");
        assertTrue(main instanceof MainFragment);

        // Switching tabs gives the shown tab's fragment the user-visible hint and takes it from
        // the one left.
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
    public void trendPageListsTheMessagesOfMyClassesThenANoticePublishedFromPlus() throws Exception {
        ActivityController<HomeActivity> controller = home(new Intent());
        HomeActivity home = controller.get();
        // The trend page is page 0 of the main pager.
        final ListView trends = page(home, "动态", 0);
        // newest first, the topped notice of class 101 on top, then class 102's homework
        waitFor(() -> shownRows(trends, R.id.message_item_text).size() >= 2);
        List<String> rows = shownRows(trends, R.id.message_item_text);
        assertTrue(rows.get(0).startsWith("春游通知"));
        assertTrue(rows.get(1).startsWith("数学作业"));
        // The adapter holds four messages even though only some rows are laid out on screen.
        assertEquals(4, trends.getAdapter().getCount());

        home.findViewById(R.id.home_composer).performClick();
        ComposerPanelView panel = (ComposerPanelView) home.findViewById(R.id.home_composer_panel);
        waitFor(panel::isOpened);
        GridView menu = (GridView) panel.findViewById(R.id.composer_menu);
        // Menu item 0 starts a notice, whose screen shows the class spinner with both of the
        // teacher's classes.
        menu.getAdapter().getView(0, null, menu).performClick();
        NewMessageActivity notice = Robolectric.buildActivity(NewMessageActivity.class,
                started(home, NewMessageActivity.class)).setup().get();
        Spinner klasses = (Spinner) notice.findViewById(R.id.sp_klasses);
        assertTrue(klasses.isShown());
        assertEquals(2, klasses.getAdapter().getCount());
        ((TextView) notice.findViewById(R.id.msg_editor)).setText("周三下午开家长会");
        // Picking the activity time: the date dialog's positive button accepts its preset date and
        // fills the time value.
        notice.findViewById(R.id.msg_activity_time_picker_container).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) notice.findViewById(R.id.msg_activity_time_value)).length() > 0);
        ((ViewGroup) notice.findViewById(R.id.title_bar)).getChildAt(1).performClick();
        waitFor(notice::isFinishing);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric runs no services, so PublishService is built from the captured intent and
        // started by hand.
        Robolectric.buildService(PublishService.class, service).create().get().onStartCommand(service, 0, 1);
        // The notice's draft is the message with a positive draftId; publishing is done once its
        // status is published.
        waitFor(() -> ((Message) DbFacade.getAll(com.c.a.c.c.f.from(Message.class).where("draftId", ">", 0))
                .get(0)).status == Message.STATUS_PUBLISHED);
        // back on the home screen the server lists it once, in place of the published draft
        controller.pause().resume();
        // The new notice must come first, and the count rises from four to five.
        waitFor(() -> shownRows(trends, R.id.message_item_text).indexOf("周三下午开家长会") == 0);
        assertEquals(5, trends.getAdapter().getCount());
    }

    @Test
    public void questionPageListsTheQuestionsAndARowOpensItsDetail() throws Exception {
        HomeActivity home = home(new Intent()).get();
        final ListView questions = page(home, "问答", 1);
        // Page 1 is expected to show the two seeded questions in this order.
        waitFor(() -> shownRows(questions, R.id.question_item_text)
                .equals(Arrays.asList("怎样培养孩子的阅读习惯？", "孩子不爱写作业怎么办？")));
        questions.getChildAt(0).performClick();
        // The first row opens the detail screen for question 9002.
        assertEquals(9002L, started(home, QuestionDetailActivity.class).getLongExtra(X + "question-id", -1));
    }

    @Test
    public void worksPageListsTheSeededWorks() throws Exception {
        HomeActivity home = home(new Intent()).get();
        final ListView works = page(home, "作品", 2);
        // Page 2 shows the seeded works, read from their user names in this order.
        waitFor(() -> shownRows(works, R.id.works_item_user).equals(Arrays.asList("小刚妈妈", "小明妈妈")));
    }

    @Test
    public void plusOpensAndClosesTheComposerBackClosesItFirstAndItsItemsOpenTheComposer() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        final ComposerPanelView panel = (ComposerPanelView) home.findViewById(R.id.home_composer_panel);
        View plus = home.findViewById(R.id.home_composer);

        plus.performClick();
        waitFor(panel::isOpened);
        plus.performClick();
        // Closing animates; the panel must be neither open nor animating before it is checked to
        // be GONE.
        waitFor(() -> !panel.isOpened() && !panel.isAnimating());
        assertEquals(View.GONE, panel.getVisibility());

        plus.performClick();
        waitFor(panel::isOpened);
        // Back with the panel open must close the panel and leave the activity running.
        home.onBackPressed();
        waitFor(() -> !panel.isOpened() && !panel.isAnimating());
        assertFalse(home.isFinishing());

        GridView menu = (GridView) panel.findViewById(R.id.composer_menu);
        menu.getAdapter().getView(0, null, menu).performClick();
        // Item 0 starts type 1 and item 1 type 4; started takes the intents in click order.
        assertEquals(1, started(home, NewMessageActivity.class).getIntExtra(X + "type", -1));
        menu.getAdapter().getView(1, null, menu).performClick();
        assertEquals(4, started(home, NewMessageActivity.class).getIntExtra(X + "type", -1));
    }

    @Test
    public void editButtonAsksWhichClassOpensTheOnlyClassOrGuidesWithoutClass() throws Exception {
        HomeActivity home = home(new Intent()).get();

        // signed in, the teacher has both classes
        clickEdit(home);
        // With two classes the edit button shows a list picker; the order of its items is not
        // fixed, so the wanted class's index is found first.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        int second = "二年级三班".equals(list.getAdapter().getItem(0).toString()) ? 0 : 1;
        shadowOf(picker).clickOnItem(second);
        idle();
        Intent picked = started(home, NewMessageActivity.class);
        // classId is read as an int extra and the title under the prefixed key.
        assertEquals(102, picked.getIntExtra("classId", -1));
        assertEquals("二年级三班", picked.getStringExtra(X + "title"));

        // a class left drops its row, as ManageKlassActivity does
        KlassDao.removeCache(DbFacade.getEntityById(Klass.class, 102));
        // With one class left no picker appears: the composer starts directly with type 4 for the
        // remaining class.
        clickEdit(home);
        Intent only = started(home, NewMessageActivity.class);
        assertEquals(4, only.getIntExtra(X + "type", -1));
        assertEquals(101, only.getIntExtra("classId", -1));
        assertEquals("一年级一班", only.getStringExtra(X + "title"));

        KlassDao.removeCache(DbFacade.getEntityById(Klass.class, 101));
        clickEdit(home);
        // With no class left a guide dialog shows instead; its ok button must dismiss it without
        // starting anything.
        Dialog guide = ShadowDialog.getLatestDialog();
        // assertNotSame shows the latest dialog is a new one and not the earlier picker.
        assertNotSame(picker, guide);
        guide.findViewById(R.id.bt_ok).performClick();
        assertFalse(guide.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreadCountsFromTheServerSetTheDotsAndSmsLowersTheCounterOnce() throws Exception {
        ActivityController<HomeActivity> controller = home(new Intent());
        final HomeActivity home = controller.get();
        // seed: one unread home message, one praise, unread chats, 2.00 new cash, 1 SMS sent
        waitFor(() -> dot(home, "tab.main"));
        // The main dot is waited for because the counts come from the server; the other dots are
        // then checked at once.
        assertTrue(dot(home, "tab.chat"));
        assertTrue(dot(home, "tab.contact"));
        assertTrue(dot(home, "tab.me"));
        // The SMS counter is expected to drop to 49 after the first update.
        waitFor(() -> AccountManager.getCurrentAccountUser().getSmsTimes() == 49);

        // back on the screen: a new update (the server reports no more SMS) and the delayed re-show
        controller.pause().resume();
        idle();
        // 500 ms of looper time plus a real 300 ms sleep let the delayed re-show and any
        // background answer run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        idle();
        // Still 49: the counter is lowered once and not again by the second update.
        assertEquals(49, (int) AccountManager.getCurrentAccountUser().getSmsTimes());
        assertTrue(dot(home, "tab.main"));
    }

    @Test
    public void aPushReachesTheShowingTabsAndUpdatesTheBadges() throws Exception {
        final HomeActivity home = home(new Intent()).get();
        waitFor(() -> dot(home, "tab.me"));
        // The cash badge is cleared so that the update a push triggers decides the me dot afresh.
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
        // The cached user is renamed locally, so the later name check can only pass once the me
        // tab has fetched the user again.
        UserDao.insertOrUpdate(stale);

        // A push of type 5 whose pt field is the Base64 of the word cash.
        String json = "{\"t\":5,\"pt\":\"" + Base64.encodeToString("cash".getBytes("utf-8"), Base64.NO_WRAP) + "\"}";
        PushHelper.PushDispatcher.handlePush(home, json);
        // the me tab asks for the user again; the badge update finds no new cash any more
        waitFor(() -> "王老师".equals(name.getText().toString()));
        waitFor(() -> !dot(home, "tab.me"));
    }

    @Test
    public void aMalformedPushIsLoggedAndDropped() throws Exception {
        ShadowLog.clear();
        // Broadcasts are counted before the pushes, so the later check shows that neither push
        // sends any.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        PushHelper.PushDispatcher.handlePush(context, "{not json");
        // One push is not JSON and the other carries a pt that cannot be parsed; each must log one
        // line starting with Parse push failed.
        PushHelper.PushDispatcher.handlePush(context, "{\"t\":5,\"pt\":\"x\"}");
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged += item.msg != null && item.msg.startsWith("Parse push failed") ? 1 : 0;
        }
        // Exactly two failure lines, one for each bad push.
        assertEquals(2, logged);
    }

    @Test
    public void anIntentWithTargetExtrasOpensTheTabAndTheMainPageItNames() throws Exception {
        // The is-push flag with a home target tab and a main-page target opens the main tab at the
        // named page; TYPE_COMPLETE is expected at pager item 2.
        Intent intent = new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_MAIN)
                .putExtra("hzb.activity.main-frag.extra.target-tab", MainTabFragment.TYPE_COMPLETE);
        ActivityController<HomeActivity> controller = home(intent);
        final HomeActivity home = controller.get();
        final ViewPager pager = (ViewPager) tab(home, "tab.main").getView().findViewById(R.id.fragment_main_pager);
        waitFor(() -> pager.getCurrentItem() == 2);

        // newIntent on the running activity retargets it: TYPE_QUEST_ANSWER moves the pager to
        // item 1.
        controller.newIntent(new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_MAIN)
                .putExtra("hzb.activity.main-frag.extra.target-tab", MainTabFragment.TYPE_QUEST_ANSWER));
        waitFor(() -> pager.getCurrentItem() == 1);

        // Without a main-page target, the home target alone switches to the me tab.
        controller.newIntent(new Intent()
                .putExtra(X + "is-push", true)
                .putExtra("hzb.activity.home.extra.target-tab", HomeActivity.TAB_ME));
        idle();
        assertEquals("tab.me", tabs(home).getCurrentTabTag());
    }
}
