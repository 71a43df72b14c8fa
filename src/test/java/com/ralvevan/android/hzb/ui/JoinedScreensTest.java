/*
 * End-to-end tests that reach each screen from HomeActivity through simulated touches and check
 * only text laid out fully inside the window. onScreen polls for visible text, touch and tap send
 * real MotionEvents through the root view so list and swipe handling run, and row climbs from a
 * view to its list row. home, tab and myMessage navigate the home screen, and next opens the
 * activity that was started last. The data comes from StubServer after H6Support signs in, and the
 * server is stopped after every test.
 */
package com.ralvevan.android.hzb.ui;

import static com.ralvevan.android.hzb.ui.H6Support.*;
import static com.ralvevan.android.hzb.ui.HomeTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.*;
import android.widget.*;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** The screens and actions of issue 17, each reached by the user's taps and swipes from home. */
@RunWith(RobolectricTestRunner.class)
public class JoinedScreensTest {

    /**
     * Prefix for intent extra keys, so X + "position" is the key "hzb.activity.extra.position"
     * that the image tests spell out in full.
     */
    static final String X = "hzb.activity.extra.";

    private Application app;

    @Before
    public void signIn() {
        app = H6Support.signIn();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Whether the view is shown, with a size, inside its window. */
    static boolean inWindow(View view) {
        // The location is relative to the window, and the view's whole rectangle must fit inside
        // the root view, so a row that is partly scrolled off does not count.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    /** The text view under root whose text holds text, laid out inside its window; or null. */
    static View shown(View root, String text) {
        // Depth-first search; a matching text that is clipped yields null for that branch, and the
        // search moves on to the remaining siblings.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return inWindow(root) ? root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View onScreen(View root, String text) throws InterruptedException {
        // The lambda can only report whether a match exists, so the search runs once more to
        // return the view itself.
        HomeTest.waitFor(() -> shown(root, text) != null);
        return shown(root, text);
    }

    static View onScreen(Activity activity, String text) throws InterruptedException {
        return onScreen(activity.getWindow().getDecorView(), text);
    }

    /** A finger put down on the view's centre and moved by dx before it is lifted. */
    static void touch(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts at the view's centre, in window coordinates, because events are sent
        // to the root and routed down from there.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        // Sending events to the root lets parent views such as lists and swipe handlers intercept
        // them as they would a real finger.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A dx of 0 skips the moves and gives a plain tap; otherwise five moves of dx/5 follow at
        // 10 ms apart, so dx=200 moves to x+40, x+80 and on up to x+200.
        for (int step = 1; dx != 0 && step <= 5; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 5, y, 0));
        }
        // The finger lifts at t+60, 10 ms after the last move, at the final offset.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // a list shows the row pressed before it clicks it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100));
    }

    static void tap(View view) {
        touch(view, 0);
    }

    /** The list row holding the view. */
    static View row(View view) {
        // The view must sit inside an AdapterView; the loop stops at the child whose parent is
        // that AdapterView, which is the row itself.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static HomeActivity home() {
        // setup() runs the activity through create, start and resume; idle() then lets its posted
        // work finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static View tab(HomeActivity home, int index) {
        FragmentTabHost tabs = home.findViewById(R.id.home_bottom_tab);
        // Idling after switching tabs lets the tab's fragment attach before it is looked up by the
        // current tab tag.
        tabs.setCurrentTab(index);
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
    }

    /** The me tab, scrolled to my message with the text. */
    static View myMessage(HomeActivity home, String text) throws InterruptedException {
        View me = tab(home, HomeActivity.TAB_ME);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) me.findViewById(R.id.my_message_list))
                .getRefreshableView();
        // Header views are left out, so this waits for exactly three messages from the stub data.
        HomeTest.waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 3);
        // The loop has no break, so if several messages match, the last one is selected.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Message && ((Message) item).text.contains(text)) {
                list.setSelection(i);
            }
        }
        return row(onScreen(me, text));
    }

    static <T extends Activity> T next(Class<T> type) {
        // Takes the next started activity from the application shadow, consuming it, and checks
        // its class before opening it with the same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    @Test
    public void contactsListTheCurrentClassPeopleWithAvatarsAndOpenAProfile() throws Exception {
        tap(onScreen(tab(home(), HomeActivity.TAB_ME), "通讯录"));
        PeopleInKlassActivity people = next(PeopleInKlassActivity.class);
        onScreen(people, "一年级一班");
        View row = row(onScreen(people, "小明妈妈"));
        ImageView avatar = row.findViewById(R.id.iv_avatar);
        HomeTest.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);
        // Exactly five rows are laid out in the people list.
        assertEquals(5, ((ListView) people.findViewById(R.id.lv_people_in_klass)).getChildCount());

        tap(row);
        ClassProfileActivity profile = next(ClassProfileActivity.class);
        View name = profile.findViewById(R.id.tv_profile_name);
        // assertSame requires the name to appear in the profile's name view itself, not in some
        // other text view.
        assertSame(name, onScreen(name, "小明妈妈"));
        onScreen(profile, "一年级一班");
    }

    @Test
    public void newPublicChatFromTheChatTabHandsItsIdBackAndShowsInTheList() throws Exception {
        HomeActivity home = home();
        View chats = tab(home, HomeActivity.TAB_CHAT);
        onScreen(chats, "阳光读书会");
        tap(onScreen(chats, "建群"));
        ShadowActivity.IntentForResult start = shadowOf(home).getNextStartedActivityForResult();

        NewPublicChatStep1Activity step1 = open(NewPublicChatStep1Activity.class, start.intent);
        EditText name = step1.findViewById(R.id.chat_name);
        // A name of only spaces must be rejected with an error on the field.
        name.setText("  ");
        tap(onScreen(step1, "下一步"));
        assertNotNull(name.getError());
        name.setText("读书角");
        tap(onScreen(step1, "下一步"));
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertTrue(step1.isFinishing());
        // FORWARD_RESULT passes the home screen's pending result on, so whatever step 3 returns
        // reaches home directly.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toStep2.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        NewPublicChatStep2Activity step2 = open(NewPublicChatStep2Activity.class, toStep2);
        tap(step2.findViewById(R.id.chat_icon));
        ShadowActivity.IntentForResult pick = shadowOf(step2).getNextStartedActivityForResult();
        File icon = jpeg(app.getCacheDir(), "icon.jpg", 8);
        // Stands in for the picker returning one new image, using the same image-list key that the
        // picker sends.
        shadowOf(step2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(X + "image-list",
                LocalImage.buildImageStrings(Arrays.asList(LocalImage.newNonStoredInstance(icon.getPath())))));
        idle();
        // the upload's dialog can be cancelled: it cancels the upload task
        Dialog uploading = ShadowDialog.getLatestDialog();
        // The upload dialog must be cancellable; the test then waits for the upload to finish and
        // the dialog to close.
        assertTrue(shadowOf(uploading).isCancelable());
        HomeTest.waitFor(() -> !uploading.isShowing());
        // a creation that fails can be tried again
        StubServer.stop();
        ready(step2);
        HomeTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
        StubServer.start();
        ready(step2);
        HomeTest.waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null && shadowOf(step2).peekNextStartedActivity()
                .getComponent().getClassName().equals(NewPublicChatStep3Activity.class.getName()));
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toStep3.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        NewPublicChatStep3Activity step3 = open(NewPublicChatStep3Activity.class, toStep3);
        // The new chat's id arrives in the step-3 intent (-1 if absent) and must be shown on that
        // screen.
        long chatId = toStep3.getLongExtra(X + "chat-id", -1);
        onScreen(step3, String.valueOf(chatId));
        tap(onScreen(step3, "完成"));
        assertTrue(step3.isFinishing());
        // what step 3 sets is what steps 1 and 2 forward to the chat tab
        shadowOf(home).receiveResult(start.intent, shadowOf(step3).getResultCode(), shadowOf(step3).getResultIntent());
        onScreen(chats, "读书角");
    }

    @Test
    public void activityMessageCommentsLeadToItsAttendants() throws Exception {
        tap(myMessage(home(), "亲子运动会").findViewById(R.id.message_item_text));
        MessageCommentActivity comments = next(MessageCommentActivity.class);
        ViewGroup images = comments.findViewById(R.id.message_comment_images);
        // One image is expected in the comment header, and it must be laid out inside the window
        // before it can be tapped.
        HomeTest.waitFor(() -> images.getChildCount() == 1 && inWindow(images.getChildAt(0)));
        tap(images.getChildAt(0));
        // The viewer opens at the tapped image, index 0.
        assertEquals(0, next(ImageViewerActivity.class).getIntent().getIntExtra(X + "position", -1));
        tap(onScreen(comments, "2人决定参加"));
        MessageAttendantsActivity attendants = next(MessageAttendantsActivity.class);
        onScreen(attendants, "共2人决定参加本活动~");
        onScreen(attendants, "小红爸爸");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aMessageImageOpensTheViewerWhereSaveStoresTheFile() throws Exception {
        jpeg(app.getCacheDir(), "first.jpg", 4); // the first bitmap is made on the main thread
        ViewGroup images = myMessage(home(), "春游").findViewById(R.id.message_item_images);
        HomeTest.waitFor(() -> inWindow(images.getChildAt(0)));
        tap(images.getChildAt(0));
        ImageViewerActivity viewer = next(ImageViewerActivity.class);
        TextView count = (TextView) onScreen(viewer, "1/1");
        // the title texts read over the image: the bar drawn behind them is far lighter than they are
        View window = viewer.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        count.getLocationInWindow(at);
        // Samples the pixel just inside the top-left corner of the count text, which is the bar
        // behind it, and requires it to be over 0.5 brighter than the text colour.
        float behind = android.graphics.Color.luminance(drawn.getPixel(at[0] + 1, at[1] + 1));
        assertTrue(behind - android.graphics.Color.luminance(count.getCurrentTextColor()) > 0.5f);
        tap(onScreen(viewer, "保存"));
        HomeTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Formatting the saved-message string with an empty argument leaves only its fixed text;
        // removing that from the toast leaves the saved file's path.
        String path = ShadowToast.getTextOfLatestToast().replace(app.getString(R.string.image_viewer_saved_format, ""), "");
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void aStagedImageDeletedInTheViewerLeavesTheGridAndTheDraft() throws Exception {
        HomeActivity home = home();
        tap(home.findViewById(R.id.home_composer));
        tap(onScreen(home, app.getString(R.string.new_msg_title_record)));
        NewMessageActivity compose = next(NewMessageActivity.class);
        ViewGroup grid = compose.findViewById(R.id.msg_images);
        // An empty draft shows a single add slot.
        HomeTest.waitFor(() -> grid.getChildCount() == 1 && inWindow(grid.getChildAt(0)));
        tap(grid.getChildAt(0));
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        List<LocalImage> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photos.add(LocalImage.newNonStoredInstance(jpeg(app.getCacheDir(), i + ".jpg", 16).getPath()));
        }
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(X + "image-list", LocalImage.buildImageStrings(photos)));
        // Three photos plus the add slot; photos take children 0 to 2, so child 1 opens the viewer
        // at 2/3.
        HomeTest.waitFor(() -> grid.getChildCount() == 4);

        tap(grid.getChildAt(1));
        ShadowActivity.IntentForResult view = shadowOf(compose).getNextStartedActivityForResult();
        ImageViewerActivity viewer = open(ImageViewerActivity.class, view.intent);
        onScreen(viewer, "2/3");
        tap(onScreen(viewer, "删除"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        onScreen(viewer, "1/2");
        tap(onScreen(viewer, "返回"));
        // The viewer's result goes back to the compose screen by hand; three children then means
        // two photos plus the add slot.
        shadowOf(compose).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        HomeTest.waitFor(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(inWindow(grid.getChildAt(i)));
        }

        ((TextView) compose.findViewById(R.id.msg_editor)).setText("三张少一张");
        // Leaving with text saves a pending draft, whose images must be photos 0 and 2 in order,
        // without the deleted middle one.
        ready(compose);
        HomeTest.waitFor(compose::isFinishing);
        Message draft = DbFacade.<Message>getAll(com.c.a.c.c.f.from(Message.class)
                .where("publishStatus", "=", Message.STATUS_PENDING)).get(0);
        List<String> saved = new ArrayList<>();
        for (LocalImage image : draft.draftImages) {
            saved.add(image.path);
        }
        assertEquals(Arrays.asList(photos.get(0).path, photos.get(2).path), saved);
    }

    @Test
    public void aRotatedViewerStillDeletesAndPagesTheImagesLeft() throws Exception {
        List<LocalImage> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photos.add(LocalImage.newNonStoredInstance(jpeg(app.getCacheDir(), i + ".jpg", 16).getPath()));
        }
        // The list holds three images, position 1 opens the second one, and can.delete allows
        // deleting from the viewer.
        Intent intent = new Intent(app, ImageViewerActivity.class).putExtra(X + "flag", true).putExtra(X + "can.delete", true)
                .putExtra(X + "position", 1).putStringArrayListExtra(X + "image-list", LocalImage.buildImageStrings(photos));
        org.robolectric.android.controller.ActivityController<ImageViewerActivity> rotated =
                Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        ImageViewerActivity viewer = rotated.recreate().get();
        // After recreation there must be exactly one viewer fragment, with no duplicate left from
        // before.
        assertEquals(1, viewer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImageViewerActivity.ImageViewerFragment).count());
        onScreen(viewer, "2/3");
        tap(onScreen(viewer, "删除"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        onScreen(viewer, "1/2");
        ViewGroup pager = viewer.findViewById(R.id.image_view_pager);
        List<String> pages = new ArrayList<>();
        // Each page view is tagged with its LocalImage; the paths are sorted because the child
        // order need not match the page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((LocalImage) pager.getChildAt(i).getTag()).path);
        }
        Collections.sort(pages);
        assertEquals(Arrays.asList(photos.get(0).path, photos.get(2).path), pages);
        // rotated again, the deleted image stays out of what the viewer hands back
        ImageViewerActivity again = rotated.recreate().get();
        tap(onScreen(again, "返回"));
        assertEquals(2, shadowOf(again).getResultIntent().getStringArrayListExtra(X + "image-list").size());
    }

    @Test
    public void aSwipedClassLeavesTheListWithItsMessages() throws Exception {
        HomeActivity home = home();
        View me = tab(home, HomeActivity.TAB_ME);
        // Message 4001 must be stored before the class is removed, so its removal can be checked.
        HomeTest.waitFor(() -> DbFacade.getEntityById(Message.class, 4001) != null);
        tap(onScreen(me, "管理班级"));
        ManageKlassActivity manage = next(ManageKlassActivity.class);
        View row = row(onScreen(manage, "一年级一班"));
        // Drags the row sideways by 40% of its width to swipe the class away.
        touch(row, row.getWidth() * 0.4f);
        HomeTest.waitFor(() -> shown(manage.getWindow().getDecorView(), "一年级一班") == null);
        onScreen(manage, "二年级三班");
        // Removing the class deletes it and its messages, and the current user's class changes to
        // the remaining one, 102.
        assertNull(DbFacade.getEntityById(Klass.class, 101));
        assertNull(DbFacade.getEntityById(Message.class, 4001));
        assertEquals(102, AccountManager.getCurrentAccountUser().classId);
    }
}
