/*
 * UI tests of chats against StubServer, which is started before each test with the teacher signed
 * in and stopped after it. They cover the home chat tab, the long-press menu, a public chat row
 * and its profile, the member grid with add and remove, the member picker and its pinyin sorting,
 * and a chat's distance. Static helpers do the repeated work: waitFor idles the main looper until
 * a condition holds, row inflates an adapter view inside a throwaway parent, shownRow and
 * shownRows read what a laid-out list actually displays, and ready clicks the title bar's right
 * side. To follow a navigation, a test reads the intent from shadowOf(...).getNextStartedActivity
 * and passes it back to start.
 */
package com.ralvevan.android.hzb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.*;
import com.ralvevan.android.hzb.entity.*;
import com.ralvevan.android.hzb.request.*;
import com.ralvevan.android.hzb.server.*;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.adapter.*;
import com.ralvevan.android.hzb.ui.adapter.IndexedUserAdapter.UserItem;
import com.ralvevan.android.hzb.util.*;
import com.ralvevan.android.hzb.util.pinyin.UserSorter;
import com.ralvevan.android.hzb.util.pinyin.UserSorter.SortedUserItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * Prefix of intent extra keys; for example, X + "chat-id" is the key that carries a chat's id.
     */
    static final String X = "hzb.activity.extra.";

    /** Runs posted work until the condition holds (HTTP callbacks arrive on the main looper). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 400 times with 25 ms sleeps (about 10 s); the condition is checked after
        // each idle, so work posted to the main looper has run first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Reached only if the condition never held within the allowed time.
        fail("condition not met");
    }

    /** The title bar's right side, which BaseActivity wires to onReady(). */
    static void ready(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(1).performClick();
    }

    /** A row as the list makes it, held by a parent so that a long press can fall through. */
    static View row(ListAdapter adapter, int position, ViewGroup parent) {
        // A null convertView makes the adapter inflate a fresh row every time.
        View row = adapter.getView(position, null, parent);
        new FrameLayout(parent.getContext()).addView(row);
        return row;
    }

    /** Asserts the view lies inside its window with a non-zero size. */
    static View onScreen(View view) throws Exception {
        waitFor(() -> JoinedScreensTest.inWindow(view));
        return view;
    }

    /** The row of the adapter's position as the list has laid it out, asserted to be on screen. */
    static View shownRow(AbsListView list, int position) throws Exception {
        // A child index is the adapter position minus the first visible position; for example,
        // position 5 with position 3 first visible is child 2.
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return onScreen(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so views exist and their
        // first requests are sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        TestAccount.signInTeacher(context);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void chatTabListsLatestChatFirstAndOpensItsMessages() throws Exception {
        // setup() brings the home screen up to resume, and the chat tab is then chosen by its tag.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.home_bottom_tab)).setCurrentTabByTag("tab.chat");
        // Idling lets the tab host attach the chat fragment before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) home.findViewById(R.id.chat_list);
        // The stub serves five chats; the count reaches 5 only after the answer is delivered on
        // the main looper.
        waitFor(() -> list.getAdapter().getCount() == 5);

        View first = shownRow(list, 0);
        assertEquals("阳光读书会", text(first, R.id.chat_item_name));
        assertEquals("本周推荐《夏洛的网》。", text(first, R.id.chat_item_last_msg));
        // Row 4 is built straight from the adapter, so it works whether or not that row is laid
        // out.
        assertEquals("一年级一班", text(row(list.getAdapter(), 4, list), R.id.chat_item_name));
        // a group chat shows the icon generated from its members
        assertTrue(new File(SessionDao.getEntityById(Chat.class, 304).generatedIconPath).exists());

        // Clicking the first row, chat 305, starts ChatMessageActivity with the chat id in the X +
        // "chat-id" extra.
        first.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(305L, open.getLongExtra(X + "chat-id", -1));

        // The captured intent is passed to start, so the message screen gets exactly the extras
        // the row sent.
        ChatMessageActivity chat = start(ChatMessageActivity.class, open);
        final ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        shownRow(messages, 0);
        // The adapter item is the sender's name joined to the message text by ": ".
        assertEquals("李老师: 本周推荐《夏洛的网》。", messages.getAdapter().getItem(0));
    }

    @Test
    public void longPressQuitsAChatButNotAClassChat() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.home_bottom_tab)).setCurrentTabByTag("tab.chat");
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) home.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter().getCount() == 5);

        // performLongClick returns false for the class chat at row 4, meaning the press was not
        // handled, and no dialog appears.
        assertFalse(row(list.getAdapter(), 4, list).performLongClick()); // class chat 301
        assertNull(ShadowDialog.getLatestDialog());

        // Row 1 is chat 304; a handled long press opens a menu whose first item is delete.
        assertTrue(row(list.getAdapter(), 1, list).performLongClick()); // 家委会
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.chat_menu_delete), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // After delete the list shrinks from 5 to 4, and none of the remaining rows is chat 304.
        waitFor(() -> list.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertNotEquals(304L, ((Chat) list.getAdapter().getItem(i))._id);
        }
    }

    @Test
    public void publicChatRowShowsDistanceAndOpensItsProfile() throws Exception {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        // The empty callback is only there for the constructor; executeSync fills getResult in the
        // test thread.
        ChatListRequest request = new ChatListRequest(new SimpleCallback<List<Chat>>() {});
        request.executeSync();
        Chat reading = null;
        for (Chat chat : request.getResult()) {
            if (chat._id == 305) reading = chat;
        }
        ChatListAdapter adapter = new ChatListAdapter(host);
        adapter.setItems(Arrays.asList(reading));
        ListView parent = new ListView(host);
        // Before any location is set on the adapter, the distance view is hidden.
        assertEquals(View.GONE, row(adapter, 0, parent).findViewById(R.id.chat_item_distance).getVisibility());

        final double[] here = new double[2];
        // The location callback writes latitude and longitude into the array, and waitFor runs
        // until the latitude is no longer 0.
        BaiduLocationManager.getInstance().requestLocation((start, location) -> {
            here[0] = location.getLatitude();
            here[1] = location.getLongitude();
        });
        waitFor(() -> here[0] != 0);
        // With a location set, a fresh row shows formatDistance of the chat's distance from that
        // point.
        adapter.setCurrentLocation(here[0], here[1]);
        View row = row(adapter, 0, parent);
        assertEquals(com.ralvevan.android.hzb.util.CommonUtils.formatDistance(reading.getDistance(here[0], here[1])),
                text(row, R.id.chat_item_distance));

        // Clicking a public chat row opens its profile, not its messages.
        row.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PublicChatProfileActivity.class.getName(), open.getComponent().getClassName());
        PublicChatProfileActivity profile = start(PublicChatProfileActivity.class, open);
        // The description is filled after the profile request answers, so the test waits for the
        // text itself.
        waitFor(() -> "每周分享一本好书".equals(text(profile.getWindow().getDecorView(), R.id.chat_description)));
        onScreen(profile.findViewById(R.id.chat_description));
        assertEquals("阳光读书会", text(profile.getWindow().getDecorView(), R.id.chat_name));
    }

    @Test
    public void memberGridOpensProfilesAddsPickedUsersAndTogglesRemoving() throws Exception {
        PublicChatProfileActivity profile = start(PublicChatProfileActivity.class,
                new Intent().putExtra(X + "chat-id", 304L));
        final ListAdapter grid = ((android.widget.GridView) profile.findViewById(R.id.chat_members)).getAdapter();
        waitFor(() -> grid.getCount() == 5); // 3 members, add, remove
        shownRow((AbsListView) profile.findViewById(R.id.chat_members), 0);
        ViewGroup parent = (ViewGroup) profile.findViewById(R.id.chat_members);
        assertNoCellOverlaps(parent);
        parent.getChildAt(4).performClick(); // "-" shows each member's remove mark, "-" again hides it
        shadowOf(Looper.getMainLooper()).idle();
        assertNoCellOverlaps(parent);
        parent.getChildAt(4).performClick();

        // Cell 0 is a member, and clicking it opens that user's profile.
        row(grid, 0, parent).performClick();
        Intent user = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), user.getComponent().getClassName());

        // Cell 3 is "+", which opens the picker for a result with request code 1004.
        row(grid, 3, parent).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1004, add.requestCode);

        ChatAddMemberActivity picker = start(ChatAddMemberActivity.class, add.intent);
        final ListView users = (ListView) picker.findViewById(R.id.chat_add_member_users);
        waitFor(() -> users.getAdapter().getCount() >= 3);
        shownRow(users, 1);
        List<Long> picked = new ArrayList<>();
        // Letter rows get id -1 and are skipped; only users 1003 and 1005 are clicked, and the
        // loop stops after two.
        for (int i = 0; i < users.getAdapter().getCount() && picked.size() < 2; i++) {
            SortedUserItem item = (SortedUserItem) users.getAdapter().getItem(i);
            long id = item.isLetterItem() ? -1 : ((UserItem) item.getObject()).user._id;
            if (id == 1003 || id == 1005) {
                row(users.getAdapter(), i, users).performClick();
                picked.add(id);
            }
        }
        // Each clicked user appears in the selected strip, so it holds 2.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.chat_add_member_selected)).getAdapter().getItemCount());
        // The title bar's right side triggers onReady, which is expected to finish the picker with
        // RESULT_OK and an intent of picked users.
        ready(picker);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result goes back to the profile, whose grid grows from 5 to 7 cells: 5
        // members, "+" and "-".
        shadowOf(profile).receiveResult(add.intent, Activity.RESULT_OK, result);
        waitFor(() -> grid.getCount() == 7);

        // With 5 members the "-" cell is now at position 6.
        View remove = row(grid, 6, parent);
        assertEquals(View.GONE, row(grid, 0, parent).findViewById(R.id.member_item_remove).getVisibility());
        remove.performClick();
        assertEquals(View.VISIBLE, row(grid, 0, parent).findViewById(R.id.member_item_remove).getVisibility());
    }

    /** "+" and "-" keep a member cell's size, so the grid's rows line up. */
    private static void assertNoCellOverlaps(ViewGroup grid) {
        // Every pair of laid-out cells is compared once (j < i); any intersection of their hit
        // rects fails with both rects in the message.
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int j = 0; j < i; j++) {
                Rect a = new Rect(), b = new Rect();
                grid.getChildAt(i).getHitRect(a);
                grid.getChildAt(j).getHitRect(b);
                assertFalse(a + " overlaps " + b, Rect.intersects(a, b));
            }
        }
    }

    @Test
    public void pickerSelectsOneUserWhenSingleAndManyWhenMultiple() {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        // Both adapters get true as second argument; with true as third the picker keeps only one
        // selection, so clicking two users leaves 1, and with false it keeps both.
        assertEquals(1, clickTwoUsers(new IndexedUserAdapter(host, true, true), host));
        assertEquals(2, clickTwoUsers(new IndexedUserAdapter(host, true, false), host));
    }

    private int clickTwoUsers(IndexedUserAdapter adapter, BaseActivity host) {
        // A one-element array lets the anonymous listener pass the last selection size back out.
        final int[] selected = new int[1];
        adapter.setOnUserSelectionChangeListener(new IndexedUserAdapter.UserSelectionListener() {
            public void onUserSelectionChanged(List<UserItem> users) { selected[0] = users.size(); }
            public void onUserClick(User user) { }
        });
        adapter.setItems(Arrays.asList(item(1, "Amy"), item(2, "Ann")));
        ListView parent = new ListView(host);
        row(adapter, 1, parent).performClick(); // row 0 is the letter A
        row(adapter, 2, parent).performClick();
        return selected[0];
    }

    private static UserItem item(long id, String name) {
        User user = new User();
        user._id = id;
        user.setName(name);
        return new UserItem(user);
    }

    @Test
    public void sorterGroupsByPinyinLetterThenEverythingElseUnderHash() {
        Map<Character, Integer> positions = new HashMap<>();
        // Names sort case-insensitively and Chinese names by pinyin, so 李老师 sorts as li-lao...
        // before Lily, and 1号 has no letter and goes under #.
        List<SortedUserItem> sorted = UserSorter.buildSortedList(Arrays.asList(item(1, "bob"), item(2, "小明"),
                item(3, "Lily"), item(4, "ann"), item(5, "1号"), item(6, "李老师"), item(7, "Amy")), positions);
        List<String> shown = new ArrayList<>();
        for (SortedUserItem i : sorted) {
            shown.add(i.isLetterItem() ? i.getLetter() : ((UserItem) i.getObject()).user.getName());
        }
        assertEquals(Arrays.asList("A", "Amy", "ann", "B", "bob", "L", "李老师", "Lily", "X", "小明", "#", "1号"), shown);
        // The map records each letter row's index: B is index 3 after A, Amy and ann, and # is
        // index 10.
        assertEquals(Integer.valueOf(3), positions.get('B'));
        assertEquals(Integer.valueOf(10), positions.get('#'));
    }

    /** The texts of the rows a list or grid has laid out inside its window with a height, in order. */
    static List<String> shownRows(AbsListView list, int nameId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that is itself a TextView is read directly; any other row is searched for the
            // view with the given id.
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(nameId);
            // Only rows with a height and a visible rect are counted, so rows cut out of the
            // window are left out.
            if (row.getHeight() > 0 && row.getGlobalVisibleRect(new Rect())) {
                rows.add(name.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void pickerListsContactsUnderTheirPinyinLetters() throws Exception {
        ChatAddMemberActivity picker = start(ChatAddMemberActivity.class, new Intent());
        final ListView users = (ListView) picker.findViewById(R.id.chat_add_member_users);
        // 11 rows are 7 contacts plus the letter rows C, L, X and Z.
        waitFor(() -> users.getAdapter().getCount() == 11); // 7 contacts under C, L, X, Z
        assertTrue(users.isFastScrollEnabled());
        SectionIndexer index = (SectionIndexer) users.getAdapter();
        for (List<String> group : Arrays.asList(Arrays.asList("L", "李老师", "刘老师"), Arrays.asList("Z", "张老师"))) {
            // The letter's section index gives the adapter position, and setSelection scrolls that
            // position to the top.
            users.setSelection(index.getPositionForSection(Arrays.asList(index.getSections()).indexOf(group.get(0))));
            shadowOf(Looper.getMainLooper()).idle();
            // After the scroll, the letter and its names must be shown one after another, in
            // order.
            assertTrue(shownRows(users, R.id.people_item_name).toString(),
                    Collections.indexOfSubList(shownRows(users, R.id.people_item_name), group) >= 0);
        }
    }

    @Test
    public void ownerRemovesAMemberOfHisPublicChatButNotHimself() throws Exception {
        // The chat is created by the signed-in teacher, who becomes its owner, and user 1003 is
        // then added on the server before the profile opens.
        CreateChatTask create = new CreateChatTask("读书角", null, new SimpleCallback<Chat>() {});
        create.executeSync();
        long chatId = create.getResult()._id;
        new AddChatMembersRequest(chatId, Arrays.asList(1003L), new SimpleCallback<Chat>() {}).executeSync();
        PublicChatProfileActivity profile = start(PublicChatProfileActivity.class,
                new Intent().putExtra(X + "chat-id", chatId));
        final GridView grid = (GridView) profile.findViewById(R.id.chat_members);
        waitFor(() -> shownRows(grid, R.id.member_item_name).equals(Arrays.asList("王老师", "张老师", "+", "-")));

        // Child 3 is "-", which shows the remove marks.
        grid.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is member 1003, whose remove mark is now visible.
        View remove = grid.getChildAt(1).findViewById(R.id.member_item_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        waitFor(() -> shownRows(grid, R.id.member_item_name).equals(Arrays.asList("王老师", "+", "-")));
        // After the removal the server lists only the owner, 1001, as a member.
        assertEquals("[1001]", H6Support.server("/api/chats/" + chatId).getJSONObject("chat").getJSONArray("members").toString());

        // the owner is refused: the server's message shows and the grid stays
        grid.getChildAt(0).findViewById(R.id.member_item_remove).performClick();
        // Removing the owner is refused, and the toast shows the invalid-parameter error string.
        waitFor(() -> profile.getString(R.string.error_invalid_parameter).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("王老师", "+", "-"), shownRows(grid, R.id.member_item_name));
    }

    @Test
    public void chatDistanceReadsLatitudeThenLongitude() {
        Chat chat = new Chat();
        chat.latitude = 39.9925;   // Zhongguancun
        chat.longitude = 116.3105;
        // The two points are about 12 to 13.5 km apart, which holds only if latitude and longitude
        // are read in that order.
        double metres = chat.getDistance(39.9042, 116.4074); // Tiananmen
        assertTrue(String.valueOf(metres), metres > 12000 && metres < 13500);
        // Coordinates of 9999 are outside any valid range, and the distance is expected to be
        // exactly 0.
        assertEquals(0, chat.getDistance(9999, 9999), 0);
    }
}
