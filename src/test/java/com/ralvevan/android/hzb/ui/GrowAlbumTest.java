/*
 * Robolectric tests of the grow album screen, which lists a teacher's photo records by day in a
 * pull-to-refresh list. The first test publishes a photo message through the home composer and
 * PublishService, then opens the album from the me tab and checks today's record above the seeded
 * one, the viewer opened from a photo, and the older page that a refresh brings in. The second
 * seeds cached pages in the database, stops the server, and checks that cached pages still show
 * while each failed request toasts and ends the refresh. Rows count only when laid out fully
 * inside the window.
 */
package com.ralvevan.android.hzb.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.GrowJsonData;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.services.PublishService;
import com.ralvevan.android.hzb.ui.activity.GrowPhotoActivity;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.ImageViewerActivity;
import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.ui.widget.composer.ComposerPanelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.ralvevan.android.hzb.ui.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrowAlbumTest {

    @After
    public void tearDown() {
        // Stops the stub server the sign-in started, even when the test failed.
        StubServer.stop();
    }

    private static String day(long millis) {
        // Uses the JVM's default time zone; today's date and the seeded records' dates all go
        // through it alike, so the expected lists compare consistently.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** The dates of the records laid out inside the window, top to bottom. */
    private static List<String> shownDates(GrowPhotoActivity album) {
        // The rows live in the refreshable ListView inside the pull-to-refresh wrapper, not in the
        // wrapper itself.
        ListView list = ((PullToRefreshListView) album.findViewById(R.id.grow_photo_list)).getRefreshableView();
        Rect window = new Rect();
        album.getWindow().getDecorView().getGlobalVisibleRect(window);
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Rect bounds = new Rect();
            // A row counts only with a height and a visible rect lying wholly inside the window's,
            // so rows not yet laid out or partly scrolled away are left out.
            if (row.getHeight() > 0 && row.getGlobalVisibleRect(bounds) && window.contains(bounds)) {
                dates.add(((TextView) row.findViewById(R.id.grow_item_date)).getText().toString());
            }
        }
        return dates;
    }

    @Test
    public void aRecordPublishedFromPlusShowsUnderTodayAndPullUpReachesTheOlderPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAccount.signInTeacher(app);
        HomeActivity home = home(new Intent()).get();

        // "+" → 发表动态 with a photo, published to the first class, 一年级一班 (the current one)
        final ComposerPanelView panel = (ComposerPanelView) home.findViewById(R.id.home_composer_panel);
        // The plus button opens the composer panel with an animation, so the test waits until it
        // reports open.
        home.findViewById(R.id.home_composer).performClick();
        waitFor(panel::isOpened);
        GridView menu = (GridView) panel.findViewById(R.id.composer_menu);
        // Menu item 1 is the entry that HomeTest expects to start message type 4, the photo
        // message.
        menu.getAdapter().getView(1, null, menu).performClick();
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class,
                started(home, NewMessageActivity.class)).setup().get();
        // The image chooser is bypassed: a generated 200-pixel JPEG in the cache directory goes
        // straight to onImageChosen.
        compose.onImageChosen(Collections.singletonList(
                LocalImage.newNonStoredInstance(H6Support.jpeg(app.getCacheDir(), "grow.jpg", 200).getPath())));
        ((TextView) compose.findViewById(R.id.msg_editor)).setText("今天的手工课");
        ((ViewGroup) compose.findViewById(R.id.title_bar)).getChildAt(1).performClick();
        waitFor(compose::isFinishing);
        // The compose screen only starts PublishService; Robolectric runs no services, so the
        // service is built and onStartCommand is called by hand with the captured intent.
        Intent publish = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PublishService.class, publish).create().get().onStartCommand(publish, 0, 1);
        // Publishing is done once no message is left with the pending status.
        waitFor(() -> DbFacade.getAll(com.c.a.c.c.f.from(Message.class)
                .where("publishStatus", "=", Message.STATUS_PENDING)).isEmpty());

        // The grow photo folder on the me tab starts the album, which is then built from the
        // captured intent.
        MeTest.meTab(home).getView().findViewById(R.id.grow_photo_folder).performClick();
        final GrowPhotoActivity album = Robolectric.buildActivity(GrowPhotoActivity.class,
                started(home, GrowPhotoActivity.class)).setup().get();
        // the newest page: today's record and the seeded 4002's day
        final List<String> newest = Arrays.asList(day(System.currentTimeMillis()), day(1717286400000L));
        // The pages load from the server, so the laid-out dates are polled until they match.
        waitFor(() -> shownDates(album).equals(newest));

        ListView list = ((PullToRefreshListView) album.findViewById(R.id.grow_photo_list)).getRefreshableView();
        // Row 0 is today's record; its single image must be laid out with a width before a click
        // on it means anything.
        ViewGroup todayImages = (ViewGroup) list.getChildAt(0).findViewById(R.id.grow_item_images);
        assertEquals(1, todayImages.getChildCount());
        assertTrue(todayImages.getChildAt(0).getWidth() > 0);
        todayImages.getChildAt(0).performClick();
        Intent viewer = started(album, ImageViewerActivity.class);
        // The viewer must get exactly the one image path, and the flag extra set to false; the
        // default of true makes a missing extra fail.
        assertEquals(1, viewer.getStringArrayListExtra(X + "image-list").size());
        assertFalse(viewer.getBooleanExtra(X + "flag", true));

        ((PullToRefreshListView) album.findViewById(R.id.grow_photo_list)).setRefreshing();
        final List<String> all = Arrays.asList(newest.get(0), newest.get(1), day(1717200000000L));
        waitFor(() -> shownDates(album).equals(all));
    }

    @Test
    public void keptPagesShowFirstAndTheRefreshEndsWhenTheServerFails() throws Exception {
        TestAccount.signInTeacher(RuntimeEnvironment.getApplication());
        // Two cached pages chained through minMessageId: the page stored under -1 points to 4002,
        // and the page stored under 4002 points to 4001.
        DbFacade.insertOrUpdate(new GrowJsonData(-1, "{\"minMessageId\":4002,\"photos\":[{\"date\":\"2024-06-02\"}]}"));
        DbFacade.insertOrUpdate(new GrowJsonData(4002, "{\"minMessageId\":4001,\"photos\":[{\"date\":\"2024-06-01\"}]}"));
        // With the server stopped every request fails, so only the cached pages can be shown.
        StubServer.stop();
        final GrowPhotoActivity album = Robolectric.buildActivity(GrowPhotoActivity.class).setup().get();
        // One toast for the failed first load, and only the first cached page on screen.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(Arrays.asList("2024-06-02"), shownDates(album));

        final PullToRefreshListView list = (PullToRefreshListView) album.findViewById(R.id.grow_photo_list);
        list.setRefreshing();
        // A second toast and the indicator turning off show that the failed request still ended
        // the refresh; the next cached page is appended anyway.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !list.isRefreshing());
        assertEquals(Arrays.asList("2024-06-02", "2024-06-01"), shownDates(album));
    }
}
