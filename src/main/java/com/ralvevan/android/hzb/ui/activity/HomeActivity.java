/*
 * Runs the signed-in user's home screen: a FragmentTabHost with five bottom tabs, where the middle
 * slot is an empty spacer under a separate composer button that opens a ComposerPanelView menu.
 * Launch intents and new intents pass through handleIntent, which fills targetTab and
 * targetTabTag. getTargetTabTag maps targetTab to a tab tag before the host switches tabs, and the
 * main tab's fragment also receives targetTabTag. onTabChanged keeps currentTab and the fragments'
 * visibility hints in step. onUnreadUpdated refreshes badge dots on the four real tabs from
 * ChatBadgeManager. A static instance field points to the live activity until it is destroyed.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.album.ChatFragment;
import com.ralvevan.android.hzb.ui.album.ContactFragment;
import com.ralvevan.android.hzb.ui.album.MainTabFragment;
import com.ralvevan.android.hzb.ui.album.MeFragment;
import com.ralvevan.android.hzb.ui.widget.TabIndicatorView;
import com.ralvevan.android.hzb.ui.widget.composer.ComposerPanelView;
import com.ralvevan.android.hzb.util.ChatBadgeManager;
import com.ralvevan.android.hzb.util.ChatStatsManager;
import com.ralvevan.android.hzb.util.PushHelper;
import com.ralvevan.android.hzb.ui.widget.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements TabHost.OnTabChangeListener, ComposerPanelView.OnMenuItemClickListener, ComposerPanelView.OnStatusChangeListener {

    /**
     * Counts the composer spacer at index 2 as well; it gets no indicator, so tabIndicators[2]
     * stays null.
     */
    private static final int TAB_COUNT = 5;

    private static final String TAG_MAIN = "tab.main";
    private static final String TAG_CHAT = "tab.chat";
    private static final String TAG_COMPOSER = "tab.composer";
    private static final String TAG_CONTACT = "tab.contact";
    private static final String TAG_ME = "tab.me";

    /**
     * Indexes into tabIndicators and the values targetTab can take. Index 2 is skipped because
     * that slot is the composer spacer.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_CONTACT = 3;
    public static final int TAB_ME = 4;

    private FragmentTabHost tabHost;
    private TabIndicatorView[] tabIndicators = new TabIndicatorView[TAB_COUNT];

    /**
     * Tag of the tab that is showing. onTabChanged does nothing while this is null, and onCreate
     * sets it just before the first tab is selected.
     */
    private String currentTab;

    /**
     * Stays TAB_MAIN unless an intent carries the is-push flag. targetTabTag is the sub-tab handed
     * to MainTabFragment, as a creation argument in onCreate or through setCurrentTab in
     * onNewIntent.
     */
    private int targetTab = TAB_MAIN;
    private String targetTabTag = null;

    private static final String EXTRA_FROM_MANAGE_KLASS = "isFromManageKlass";

    private CircularImageView composerButton;
    private ComposerPanelView composerPanel;
    private Animation closeAnimation;
    private Animation openAnimation;

    /**
     * Set in onCreate before the account check. onDestroy clears it only while it still points at
     * this activity, so destroying an older instance does not clear a newer one.
     */
    public static HomeActivity instance;
    User currentUser;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    /**
     * Only intents flagged as push overwrite the target fields; any other intent leaves the values
     * from before in place. The push message is read and passed on whenever extras exist, so
     * handlePushEvent receives null when the extra is absent.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("hzb.activity.extra.is-push", false)) {
                targetTab = extras.getInt("hzb.activity.home.extra.target-tab", TAB_MAIN);
                targetTabTag = extras.getString("hzb.activity.main-frag.extra.target-tab");
            }

            PushHelper.PushMessage msg = (PushHelper.PushMessage)extras.getSerializable("hzb.activity.extra.push");
            handlePushEvent(msg);
        }
    }

    /**
     * Maps targetTab to its tag. Any value without a case, including 2 (the composer slot), gives
     * null; onNewIntent then keeps the current tab and onCreate falls back to the main tab.
     */
    private String getTargetTabTag() {
        String realCurrentTab = null;
        switch (targetTab) {
            case TAB_CHAT:
                realCurrentTab = TAG_CHAT;
                break;

            case TAB_CONTACT:
                realCurrentTab = TAG_CONTACT;
                break;

            case TAB_ME:
                realCurrentTab = TAG_ME;
                break;

            case TAB_MAIN:
                realCurrentTab = TAG_MAIN;
                break;
        }
        return realCurrentTab;
    }

    /**
     * Handles an intent delivered to the running activity. It switches the bottom tab when
     * targetTab maps to a tag. Then, if the main tab is the one showing, it passes targetTabTag on
     * to MainTabFragment so the right sub-tab is selected.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);

        String realCurrentTab = getTargetTabTag();
        if (realCurrentTab != null) {
            currentTab = realCurrentTab;
            tabHost.setCurrentTabByTag(currentTab);
        }

        if (currentTab.equals(TAG_MAIN)) {
            MainTabFragment fragment = (MainTabFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
            fragment.setCurrentTab(targetTabTag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        long currentAccountId = AccountManager.getCurrentAccountId();
        // -1 means no account is signed in. The activity finishes before any view or tab is set
        // up.
        if (currentAccountId == -1) {
            finish();
            return;
        }

        // The user is loaded by account id and written straight back through insertOrUpdate, with
        // no change in between.
        currentUser = UserDao.getUserById(currentAccountId);
        UserDao.insertOrUpdate(currentUser);

        initComposer();

        // The launch intent is parsed before the tabs are built, so that targetTabTag can become
        // the main fragment's arguments and targetTab can choose the first tab.
        handleIntent(getIntent());

        // prepare for tab
        Bundle params = null;
        // The main tab gets arguments only when a sub-tab was requested; otherwise its fragment is
        // added with null arguments.
        if (!TextUtils.isEmpty(targetTabTag)) {
            params = new Bundle();
            params.putString("hzb.activity.main-frag.extra.target-tab", targetTabTag);
        }

        // construct tab host
        tabHost = (FragmentTabHost) findViewById(R.id.home_bottom_tab);
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        tabHost.getTabWidget().setDividerDrawable(null);

        // add tab for home
        TabIndicatorView indicatorMain = createTabIndicator(R.string.home_tab_main,
                resolveAttribute(R.attr.hzbIconHomeTabMain));
        // The main tab's fragment class is chosen at runtime by
        // MainTabFragment.getMainFragmentClass() rather than fixed here.
        tabHost.addTab(
                tabHost.newTabSpec(TAG_MAIN).setIndicator(indicatorMain),
                MainTabFragment.getMainFragmentClass(),
                params
        );

        // add tab for chat
        TabIndicatorView indicatorChat = createTabIndicator(R.string.home_tab_chat,
                resolveAttribute(R.attr.hzbIconHomeTabChat));
        tabHost.addTab(
                tabHost.newTabSpec(TAG_CHAT).setIndicator(indicatorChat),
                ChatFragment.class,
                null);

        // add tab for new composer
        View composer = new View(this);
        // An empty, fixed-width view reserves the middle slot. Its tab has no fragment class and
        // the view is made non-clickable; taps go to the home_composer view wired below.
        composer.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.home_tab_composer_size), ViewGroup.LayoutParams.MATCH_PARENT));
        tabHost.addTab(tabHost.newTabSpec(TAG_COMPOSER).setIndicator(composer), null, null);
        composer.setClickable(false);

        // add tab for contacts
        TabIndicatorView indicatorContact = createTabIndicator(R.string.home_tab_praise,
                resolveAttribute(R.attr.hzbIconHomeTabContact));
        tabHost.addTab(
                tabHost.newTabSpec(TAG_CONTACT).setIndicator(indicatorContact),
                ContactFragment.class,
                null);

        // add tab for me
        TabIndicatorView indicatorMe = createTabIndicator(R.string.home_tab_me,
                resolveAttribute(R.attr.hzbIconHomeTabMe));
        tabHost.addTab(
                tabHost.newTabSpec(TAG_ME).setIndicator(indicatorMe),
                MeFragment.class,
                null);

        // The composer button is the separate home_composer view. Its click listener wraps this
        // activity; onPublishButtonClick is the package-private method it can call.
        findViewById(R.id.home_composer).setOnClickListener(new ComposerClickListener(this));

        // save indicators array
        tabIndicators[TAB_MAIN] = indicatorMain;
        tabIndicators[TAB_CHAT] = indicatorChat;
        tabIndicators[TAB_CONTACT] = indicatorContact;
        tabIndicators[TAB_ME] = indicatorMe;

        // The listener is attached only after all tabs have been added, so it runs only for the
        // setCurrentTabByTag calls below and for later tab switches.
        tabHost.setOnTabChangedListener(this);

        // default current tab
        currentTab = getTargetTabTag();
        // Falls back to the main tab when targetTab has no tag.
        if (currentTab == null) {
            currentTab = TAG_MAIN;
        }
        tabHost.setCurrentTabByTag(currentTab);
    }


    @Override
    public void onBackPressed() {
        // Back first closes the composer panel if it is open or still animating. Only when the
        // panel is closed and idle does it leave the activity.
        if (composerPanel != null && (composerPanel.isOpened() || composerPanel.isAnimating())) {
            composerPanel.close();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Badge state is refreshed on every resume, and a ResumeRunnable is posted 200 ms later on
        // the shared main handler.
        ChatBadgeManager.getInstance().doUpdate();
        Hzb.mainHandler.postDelayed(new ResumeRunnable(this), 200);
    }

    private TabIndicatorView createTabIndicator(@StringRes int titleId, @DrawableRes int iconId) {
        // Each indicator's look comes from the theme attribute hzbHomeBottomTabIndicatorStyle, not
        // from fixed styles.
        TabIndicatorView indicator = new TabIndicatorView(this, null, R.attr.hzbHomeBottomTabIndicatorStyle);
        indicator.setLabel(titleId);
        indicator.setIconResource(iconId);

        return indicator;
    }

    /**
     * Caches the composer button and panel and registers this activity as the panel's menu and
     * status listener. It also loads the two rotate animations that onOpen and onClose play on the
     * button.
     */
    private void initComposer() {
        composerButton = (CircularImageView) findViewById(R.id.home_composer);
        composerPanel = (ComposerPanelView) findViewById(R.id.home_composer_panel);
        composerPanel.init();
        composerPanel.setOnMenuItemClickListener(this);
        composerPanel.setOnStatusChangeListener(this);

        closeAnimation = AnimationUtils.loadAnimation(this, R.anim.composer_anti_clockwise);
        openAnimation = AnimationUtils.loadAnimation(this, R.anim.composer_clockwise);
    }

    private void toggleComposer() {
        if (composerPanel.isOpened()) {
            composerPanel.close();
        } else {
            // Before the panel opens, its parents are allowed to intercept touch events again.
            composerPanel.requestDisallowInterceptTouchEvent(false);
            composerPanel.open();
        }
    }

    /**
     * Counts the press in ChatStatsManager, then opens or closes the panel depending on its
     * current state.
     */
    final void onPublishButtonClick() {
        ChatStatsManager.getInstance().incMessagePublishButton();
        toggleComposer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }

        // Pending stats, including composer button presses, are flushed when the activity is
        // destroyed.
        ChatStatsManager.getInstance().flushData();
    }

    /**
     * Turns off the visibility hint of the old tab's fragment and turns it on for the new one. It
     * then records the new tag and closes an open composer panel. Tags with no fragment, such as
     * the composer spacer, are passed over by the null checks.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (currentTab != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);
            if (fragment != null) fragment.setUserVisibleHint(false);

            fragment = getSupportFragmentManager().findFragmentByTag(tabId);
            if (fragment != null) fragment.setUserVisibleHint(true);

            currentTab = tabId;

            if (composerPanel != null && composerPanel.isOpened()) composerPanel.close();
        }
    }

    /**
     * Builds picker rows from each class's id (narrowed to int) and name, then drops rows with
     * empty names. n is stepped back after each removal so that the row shifted into slot n is
     * checked too; for example, names [A, "", "", B] leave [A, B]. The dialog listener gets the
     * filtered list and fromType.
     */
    private void showKlassPicker(final int fromType, List<Klass> klasses) {
        List<ClassListItem> items = new ArrayList<ClassListItem>();
        for (int n = 0; n < klasses.size(); n++) {
            items.add(new ClassListItem((int)klasses.get(n)._id, klasses.get(n).name));
        }

        for (int n = 0; n < items.size(); n++) {
            if (TextUtils.isEmpty(items.get(n).name)) {
                items.remove(n);
                n--;
            }
        }

        showListDialog(items, new KlassPickListener(this, items, fromType));
    }

    private void startNewMessage(int fromType, List<Klass> klasses){
        // With exactly one class, NewMessageActivity opens directly for it. With zero or several
        // classes, the list goes to the picker instead.
        if (klasses.size() == 1) {
            Intent intent = new Intent(HomeActivity.this, NewMessageActivity.class);
            intent.putExtra("hzb.activity.extra.type", fromType);
            intent.putExtra("classId", (int)klasses.get(0)._id);
            intent.putExtra("hzb.activity.extra.title",klasses.get(0).name);
            startActivity(intent);
        }else{
            showKlassPicker(fromType, klasses);
        }
    }

    @Override
    public void onItemClick(@android.support.annotation.IdRes int id) {
        // Every menu id except composer_menu_post opens a record-type message. NewMessageActivity
        // receives only the type and no class id.
        int fromType = Message.TYPE_RECORD;
        switch (id) {
            case R.id.composer_menu_post:
                fromType = Message.TYPE_POST;
                break;
        }

        Intent intent = new Intent(HomeActivity.this, NewMessageActivity.class);
        intent.putExtra("hzb.activity.extra.type", fromType);
        startActivity(intent);
    }

    /**
     * The panel's status callbacks rotate the composer button: clockwise when it opens,
     * anticlockwise when it closes.
     */
    @Override
    public void onOpen() {
        composerButton.startAnimation(openAnimation);
    }

    @Override
    public void onClose() {
        composerButton.startAnimation(closeAnimation);
    }

    /**
     * Each badge is a 0/1 dot, not a count. Main, chat and contact follow ChatBadgeManager flags,
     * and Me shows while cash is positive. A positive sms count is subtracted from the current
     * user's stored sms times and saved; for example, 10 times with sms 3 becomes 7.
     */
    @Override
    public boolean onUnreadUpdated() {
        ChatBadgeManager manager = ChatBadgeManager.getInstance();

        tabIndicators[TAB_MAIN].setUnread(manager.showHomeTabUnread() ? 1 : 0);
        tabIndicators[TAB_CHAT].setUnread(manager.showChatUnread() ? 1 : 0);
        tabIndicators[TAB_CONTACT].setUnread(manager.showPraiseEmojiUnread() ? 1 : 0);
        tabIndicators[TAB_ME].setUnread(manager.getCash() > 0 ? 1 : 0);

        int sms = manager.getSms();
        if (sms > 0){
            User user = AccountManager.getCurrentAccountUser();
            user.setSmsTimes(user.getSmsTimes() - sms);
            UserDao.insertOrUpdate(user);
        }
        return true;
    }
}
