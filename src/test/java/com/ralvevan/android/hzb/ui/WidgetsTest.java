/*
 * Robolectric tests that build the app's custom views inside a NewComplainActivity host and drive
 * them the way a user would: finger drags on picker wheels, clicks, raw touch events, measure and
 * layout at fixed sizes, and drawing into a bitmap. Each test then reads back what the view shows
 * or what its listener received. Listener results go into one-element arrays so that lambdas can
 * write them. The statically imported helpers (start, waitFor, row, text) supply the activity, the
 * waiting on conditions and the list rows. The location test reaches into BaiduLocationManager's
 * private handler and client by reflection and moves time with the main looper's shadow. The last
 * test checks AppPreferences, CommonUtils and AmrUtils.
 */
package com.ralvevan.android.hzb.ui;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.*;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.adapter.*;
import com.ralvevan.android.hzb.ui.trend.TrendOpsView;
import com.ralvevan.android.hzb.ui.widget.*;
import com.ralvevan.android.hzb.ui.widget.composer.ComposerPanelView;
import com.ralvevan.android.hzb.ui.widget.settings.*;
import com.ralvevan.android.hzb.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.ralvevan.android.hzb.ui.ChatsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The activity every widget is created in; setUp assigns a newly started one before each test,
     * so no view state carries over between tests.
     */
    BaseActivity host;

    @Before
    public void setUp() {
        host = start(NewComplainActivity.class, new Intent());
    }

    /** A finger drag of the given number of items (negative: towards later items). */
    static void drag(View wheel, int items) {
        long t = SystemClock.uptimeMillis();
        // One item's drag distance is taken as 40dp in pixels: 40 px at density 1, 80 px at xhdpi.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving items × (step + 1) overshoots each step by one pixel; with step 40 and items = -2
        // the finger goes from y=300 to 218, an upward drag, so negative counts reach later items.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 + items * (step + 1), 0));
        // The UP event at the same point ends the drag with no further motion; all three events
        // share timestamp t.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 + items * (step + 1), 0));
    }

    /** The item in the middle of a wheel. */
    static String picked(View picker, int wheelId) {
        // Takes child 2 of the wheel as its middle row, so it relies on the wheel keeping its
        // visible rows as direct TextView children, two of them above the selected one.
        return ((TextView) ((ViewGroup) picker.findViewById(wheelId)).getChildAt(2)).getText().toString();
    }

    @Test
    public void cityPickerFollowsTheProvinceAndHandsBackThePick() {
        CityPickerView picker = new CityPickerView(host, null);
        assertEquals("北京", picked(picker, R.id.province));
        assertEquals("北京", picked(picker, R.id.city));
        // Two provinces later lands on 广东, and the city wheel changes with it to that province's
        // first city, 广州.
        drag(picker.findViewById(R.id.province), -2);
        assertEquals("广东", picked(picker, R.id.province));
        assertEquals("广州", picked(picker, R.id.city));
        // One city later is 深圳, which the OK click below must hand back.
        drag(picker.findViewById(R.id.city), -1);

        final Object[] done = new Object[2];
        // The listener is set after the drags, so it only sees the confirmed pick.
        picker.setOnPickerDoneListener((province, city) -> { done[0] = province; done[1] = city; });
        picker.findViewById(R.id.btnOK).performClick();
        assertEquals("广东", ((Province) done[0]).name);
        assertEquals("深圳", ((City) done[1]).name);
        assertEquals(View.GONE, picker.getVisibility());
        // show() makes the picker visible again, so that a click on the mask can be checked to
        // hide it as well.
        picker.show();
        picker.findViewById(R.id.mask).performClick();
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void datePickerStartsAtTheCurrentDateAndHandsBackThePick() {
        DatePickerView picker = new DatePickerView(host, null);
        Calendar date = Calendar.getInstance();
        date.set(2000, Calendar.MAY, 20);
        // Fixes the wheels at 20 May 2000 whatever today is; the wheel labels carry the 年, 月 and 日
        // suffixes.
        picker.setCurrentDate(date);
        assertEquals("2000年", picked(picker, R.id.year));
        assertEquals("5月", picked(picker, R.id.month));
        assertEquals("20日", picked(picker, R.id.day));
        // A positive count drags down, towards earlier items, so the day goes from 20 to 19 while
        // the year and month stay.
        drag(picker.findViewById(R.id.day), 1);

        final Calendar[] done = new Calendar[1];
        picker.setOnPickerDoneListener(d -> done[0] = d);
        picker.findViewById(R.id.btnOK).performClick();
        // Calendar months are zero-based, hence the comparison with Calendar.MAY and not with 5.
        assertEquals(2000, done[0].get(Calendar.YEAR));
        assertEquals(Calendar.MAY, done[0].get(Calendar.MONTH));
        assertEquals(19, done[0].get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void composerPanelStillOpensAndClosesAfterAnotherScreenSetsUpItsOwn() throws Exception {
        // Two separate activities each get their own full-size panel, inited in order, so the
        // second init runs after the first panel is set up; the checks then confirm that the first
        // panel still works.
        Activity[] screens = {host, start(NewComplainActivity.class, new Intent())};
        ComposerPanelView[] panels = new ComposerPanelView[2];
        for (int i = 0; i < 2; i++) {
            panels[i] = new ComposerPanelView(screens[i]);
            screens[i].addContentView(panels[i], new ViewGroup.LayoutParams(-1, -1));
            panels[i].init();
        }
        panels[0].open();
        // Opening is not instant, so the test waits for isOpened() to turn true before closing.
        HomeTest.waitFor(panels[0]::isOpened);
        panels[0].close();
        // Closing must both clear the opened flag and leave the panel GONE.
        HomeTest.waitFor(() -> !panels[0].isOpened() && panels[0].getVisibility() == View.GONE);
    }

    @Test
    public void settingRowsShowLabelsAndValuesAndReportChanges() {
        // Builds a settings screen in code: one titled group holding a checkbox row, a read-only
        // text row and an editable text row, each created with a label and an initial value.
        SettingLayout layout = new SettingLayout(host);
        SettingGroup group = layout.addGroup("通知");
        CheckBoxSetting sound = CheckBoxSetting.newInstance(host, "声音", true);
        TextSetting version = TextSetting.newInstance(host, "版本", "1.0");
        EditTextSetting sign = EditTextSetting.newInstance(host, "签名", "你好");
        group.addItem(sound);
        group.addItem(version);
        group.addItem(sign);
        assertEquals("通知", ((TextView) layout.findViewById(R.id.setting_group_title)).getText().toString());
        assertEquals("声音", ((TextView) sound.findViewById(R.id.setting_label_text)).getText().toString());
        assertEquals("1.0", version.getValue());
        assertEquals("你好", sign.getValue());

        final Object[] seen = new Object[1];
        // The observer receives the new value as an Object, here a Boolean, and getValue() must
        // return the same value afterwards.
        sound.setValueObserver((source, value) -> seen[0] = value);
        sound.setValue(false);
        assertEquals(Boolean.FALSE, seen[0]);
        assertFalse(sound.getValue());
    }

    @Test
    public void smallWidgetsReactAsTheirCodeSays() {
        BadgeView badge = new BadgeView(host, null);
        // Counts above 99 are capped: 100 shows 99+, while 99 itself is shown as it is.
        badge.setBadge(100);
        assertEquals("99+", ((TextView) badge.findViewById(R.id.badge_number_view)).getText().toString());
        badge.setBadge(99);
        assertEquals("99", ((TextView) badge.findViewById(R.id.badge_number_view)).getText().toString());

        ClickableGridView grid = new ClickableGridView(host);
        // A single item in a 300×300 grid leaves most of the area below it empty.
        grid.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("一")));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        final int[] empty = new int[1];
        grid.setOnNoItemClickListener(view -> empty[0]++);
        long t = SystemClock.uptimeMillis();
        // A touch at y=5 hits the single item, so the no-item listener stays silent; the touch at
        // y=290 is below it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 5, 0));
        assertEquals(0, empty[0]);
        // Only ACTION_DOWN is sent, so the no-item listener has to fire on the down event itself.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 290, 0));
        assertEquals(1, empty[0]);

        ClickPreventableTextView comment = new ClickPreventableTextView(host);
        final int[] clicks = new int[1];
        comment.setOnClickListener(v -> clicks[0]++);
        // Calls the span's onClick directly, as a tap on a link would, and it asks the view to
        // swallow the click that follows.
        new ClickableSpan() {
            public void onClick(View widget) { ((ClickPreventableTextView) widget).preventNextClick(); }
        }.onClick(comment);
        // The first click is swallowed and the second reaches the listener, so the prevention
        // lasts for one click only.
        comment.performClick();
        assertEquals(0, clicks[0]);
        comment.performClick();
        assertEquals(1, clicks[0]);

        // A new view that was never given focus still reports isFocused() as true.
        assertTrue(new AlwaysMarqueeTextView(host).isFocused());

        // Builds in code the strip that TrendOpsView looks up: four op views with its ids, each
        // holding an op_icon ImageView and an op_label TextView.
        LinearLayout strip = new LinearLayout(host);
        strip.setId(View.generateViewId());
        for (int id : new int[]{R.id.op_love, R.id.op_favorite, R.id.op_comment, R.id.op_share}) {
            LinearLayout op = new LinearLayout(host);
            op.setId(id);
            ImageView icon = new ImageView(host);
            icon.setId(R.id.op_icon);
            TextView label = new TextView(host);
            label.setId(R.id.op_label);
            op.addView(icon);
            op.addView(label);
            strip.addView(op);
        }
        LinearLayout root = new LinearLayout(host);
        root.addView(strip);
        // TrendOpsView finds the strip under root by its generated id, so that id must be set
        // before this call.
        TrendOpsView ops = new TrendOpsView(root, strip.getId());
        // Constructing TrendOpsView fills in the labels and icons, e.g. the love label from
        // message_view_love.
        assertEquals(host.getString(R.string.message_view_love), ops.loveOption.labelView.getText().toString());
        assertNotNull(ops.shareOption.iconView.getDrawable());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyTitleBarIsTheTitleBarHeightOnA720By1280Screen() throws Exception {
        // The qualifiers give 360×640dp at xhdpi (2 px per dp), i.e. 720×1280 px, the same size
        // the screens are measured at below.
        int height = host.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int checked = 0;
        // The relative path assumes the tests run from the module folder; listFiles() returns null
        // when that folder is absent.
        for (File file : new File("src/main/res/layout").listFiles()) {
            // A plain text search: any layout whose XML mentions widget.TitleBar is checked.
            if (!new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("widget.TitleBar")) {
                continue;
            }
            String name = file.getName().replace(".xml", "");
            FrameLayout screen = new FrameLayout(host);
            // The file name without .xml is the layout's resource name, resolved to its id at run
            // time.
            LayoutInflater.from(host).inflate(host.getResources().getIdentifier(name, "layout", host.getPackageName()), screen);
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
            // The layout name is the failure message, so a mismatch names the screen; every
            // matching layout must give its title bar the id title_bar.
            assertEquals(name, height, screen.findViewById(R.id.title_bar).getHeight());
            checked++;
        }
        // A floor of 26 layouts stops the test from passing when the scan finds few or no files.
        assertTrue(checked >= 26);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circularImageIsCutToACircle() {
        // NATIVE graphics mode makes draw() write real pixels, which the pixel checks need.
        CircularImageView image = new CircularImageView(host);
        image.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.RED));
        image.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // The centre of the 40×40 view lies inside the circle and keeps the drawable's red; (1, 1)
        // is about 26.9 px from the centre (20, 20), beyond the radius of 20, so it must be fully
        // transparent.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
    }

    @Test
    public void locationGoesToEveryWaitingCallerAndTheClientStopsWhenIdle() throws Exception {
        // A CopyOnWriteArrayList, so that callbacks can add to the list while waitFor reads it.
        final List<BDLocation> got = new CopyOnWriteArrayList<>();
        BaiduLocationManager manager = BaiduLocationManager.getInstance();
        // Two requests made back to back must both be answered; LocationClient reports its default
        // 39.915, 116.404 when no position is stored under device_location.
        manager.requestLocation((start, location) -> got.add(location));
        manager.requestLocation((start, location) -> got.add(location));
        waitFor(() -> got.size() == 2);
        assertEquals(39.915, got.get(0).getLatitude(), 1e-9);
        assertEquals(116.404, got.get(1).getLongitude(), 1e-9);

        // The client is reached by reflection, through the manager's private handler field and
        // then that handler's client field.
        final LocationClient client = (LocationClient) field(field(manager, "handler"), "client");
        assertTrue(client.isStarted());
        // Six minutes of simulated main-looper time with no requests must be enough for the
        // manager to stop the client.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        waitFor(() -> !client.isStarted());

        // the client stops between a request's start check and its request: it starts again and the request goes on
        final Handler handler = (Handler) field(manager, "handler");
        final CountDownLatch gate = new CountDownLatch(1);
        // The client is started by hand, so the manager sees it running when the request below is
        // made.
        client.start();
        // The gate keeps the handler busy, so the request queued next cannot run until the client
        // has been stopped.
        handler.post(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        manager.requestLocation((start, location) -> got.add(location));
        client.stop();
        gate.countDown();
        // When the manager finds the client stopped, it must queue MSG_START to start the client
        // again.
        waitFor(() -> handler.hasMessages(BaiduLocationManager.MSG_START));
        // One second on the main looper lets the restart and the request run, and it delivers the
        // fix that the client posts to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> got.size() == 3);
    }

    /**
     * Reads a private field by name; getDeclaredField looks only at the object's own runtime
     * class, so a field declared in a superclass throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void locationListMarksTheSelectedLocation() {
        // A click on row 1 must move the selection marker; the rows are fetched again afterwards,
        // so they show the adapter's new state.
        LocationListAdapter adapter = new LocationListAdapter(host);
        adapter.setItems(Arrays.asList(location(39.9, 116.4, "天安门"), location(39.99, 116.31, "中关村")));
        ListView parent = new ListView(host);
        row(adapter, 1, parent).performClick();
        // The unselected row's marker is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(adapter, 0, parent).findViewById(R.id.location_item_selected).getVisibility());
        View selected = row(adapter, 1, parent);
        assertEquals("中关村", text(selected, R.id.location_item_name));
        assertEquals(View.VISIBLE, selected.findViewById(R.id.location_item_selected).getVisibility());
    }

    /**
     * Builds a Location entity through its public fields; its other fields keep their defaults.
     */
    private static Location location(double lat, double lon, String name) {
        Location location = new Location();
        location.latitude = lat;
        location.longitude = lon;
        location.name = name;
        return location;
    }

    @Test
    public void preferencesAndHelpersKeepTheirRules() throws Exception {
        // Each setter is followed by its getter, so every preference must be stored under its own
        // key and read back unchanged.
        AppPreferences.setTheme(2);
        AppPreferences.setCameraAlbumId(77);
        AppPreferences.saveVersionCode(5);
        AppPreferences.saveLastOnPauseTimestamp(123456789L);
        AppPreferences.saveFirstLaunch(true);
        assertEquals(2, AppPreferences.getTheme());
        assertEquals(77, AppPreferences.getCameraAlbumId());
        assertEquals(5, AppPreferences.getSavedVersionCode());
        assertEquals(123456789L, AppPreferences.getLastOnPauseTimestamp());
        assertTrue(AppPreferences.getIsFirstLaunch());

        // 999.9 m shows as 999m, so metres are cut off, not rounded; 1500 m is shown in kilometres
        // with two decimals.
        assertEquals("999m", CommonUtils.formatDistance(999.9));
        assertEquals("1.50km", CommonUtils.formatDistance(1500));
        String secret = "13800000001:123456";
        // cipherParam must change the text, and decipherParam must give it back exactly.
        String ciphered = CommonUtils.cipherParam(secret);
        assertNotEquals(secret, ciphered);
        assertEquals(secret, CommonUtils.decipherParam(ciphered));

        // The file is 6 header bytes plus 50 frames of 32 bytes, 1606 bytes in all; at 20 ms per
        // AMR frame that is 1000 ms.
        File amr = new File(host.getCacheDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(amr)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int frame = 0; frame < 50; frame++) {
                out.write(0x3C); // mode 7: 31 bytes follow
                out.write(new byte[31]);
            }
        }
        assertEquals(1000, AmrUtils.getAmrDuration(amr.getPath()));
    }
}
