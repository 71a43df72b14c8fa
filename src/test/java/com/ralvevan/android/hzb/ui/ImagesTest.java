/*
 * Drives the app's image features end to end in Robolectric: picking gallery photos into a draft,
 * album filtering, loading remote and local images, compressing files for upload, building group
 * chat icons, two-finger zoom, and picker state across recreation. setUp fills an in-memory SQLite
 * table that Gallery serves under the "media" authority with ten small JPEGs in two buckets. It
 * also keeps each file as LocalImage JSON in photos, so tests can reach the same files without the
 * provider. Every test signs in first and stops StubServer afterwards.
 */
package com.ralvevan.android.hzb.ui;

import static com.ralvevan.android.hzb.ui.H6Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.*;
import com.ralvevan.android.hzb.request.ChatDetailRequest;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.widget.ZoomImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /** The device gallery: MediaStore image rows over files in the cache dir. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns a fresh
         * database before registering the provider, so each test sees only its own ten rows.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() { return true; }
        /**
         * The uri is ignored, so any media uri reads the same table, with no grouping or having
         * clause.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return db.query("images", columns, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The provider is read-only: inserts return no uri, and deletes and updates report zero
         * rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    /**
     * Filled in insertion order, so index 0 is 1.jpg and index 1 is 2.jpg.
     */
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = H6Support.signIn();
        // A null path gives an in-memory database that is dropped with the object.
        Gallery.db = SQLiteDatabase.create(null);
        // Columns mirror the MediaStore image fields the picker reads; date_added is set to i, so
        // sorting by date follows file number.
        Gallery.db.execSQL("CREATE TABLE images (_id INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT, date_added INTEGER)");
        // Files 1 to 7 go to bucket 1 (Camera) and files 8 to 10 to bucket 2 (Screenshots), which
        // gives the album counts of 7 and 3 asserted later.
        for (int i = 1; i <= 10; i++) {
            File file = jpeg(new File(app.getCacheDir(), i <= 7 ? "Camera" : "Screenshots"), i + ".jpg", 16);
            Gallery.db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?, ?)", new Object[]{i, i <= 7 ? 1 : 2,
                    i <= 7 ? "Camera" : "Screenshots", file.getPath(), i});
            photos.add(LocalImage.newNonStoredInstance(file.getPath()).toJSONString());
        }
        // Registered only after the rows exist, so the picker's first query already returns all
        // ten.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * RecyclerView binds holders only after a layout pass, so this polls until the holder at that
     * position exists before it reaches the holder's image view.
     */
    private static View staged(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    /**
     * Joins the text of each visible TextView child, each followed by "|"; hidden children are
     * skipped, so a bar showing "A" and "B" gives "A|B|".
     */
    private static String titleOf(View bar) {
        String text = "";
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            View child = ((ViewGroup) bar).getChildAt(i);
            text += child instanceof TextView && child.getVisibility() == View.VISIBLE ? ((TextView) child).getText() + "|" : "";
        }
        return text;
    }

    @Test
    public void pickedImagesUpToTheMaximumAreStagedAndOpenInTheViewer() throws Exception {
        NewMessageActivity compose = open(NewMessageActivity.class,
                new Intent(app, NewMessageActivity.class).putExtra("hzb.activity.extra.type", 4).putExtra("classId", 101));
        RecyclerView stagedList = compose.findViewById(R.id.msg_images);
        // In an empty draft, slot 0 is the one that starts the picker for a result; the test opens
        // that intent itself.
        staged(stagedList, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();

        ImageSelectActivity select = open(ImageSelectActivity.class, pick.intent);
        GridView grid = select.findViewById(R.id.image_select_grid);
        // The gallery loads off the main thread, so the grid is polled until all ten rows are in.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // Clicking all ten goes one past the limit of nine, so the last click only raises the
        // toast, and nine images come back.
        for (int i = 0; i < 10; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        assertEquals(app.getString(R.string.image_select_more_than_nine), ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.image_select_button).performClick();
        assertTrue(select.isFinishing());

        // Robolectric does not deliver activity results itself, so the picker's result intent is
        // fed back to the compose screen by hand.
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(9, stagedList.getAdapter().getItemCount());
        staged(stagedList, 2).performClick();
        Intent viewer = shadowOf(compose).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at the same index that was clicked in the staged list.
        assertEquals(2, viewer.getIntExtra("hzb.activity.extra.position", 0));
    }

    @Test
    public void anAlbumShowsOnlyItsImagesAndCancelKeepsAllPhotos() throws Exception {
        ImageSelectActivity select = open(ImageSelectActivity.class, new Intent(app, ImageSelectActivity.class));
        GridView grid = select.findViewById(R.id.image_select_grid);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        ready(select);
        // The album fragment is looked up by its tag and polled for, because it is added only
        // after the picker has loaded.
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("fragment.image.select.album") != null);
        View albums = select.getSupportFragmentManager().findFragmentByTag("fragment.image.select.album").getView();
        ((ViewGroup) albums.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        // The first child of the album title bar acts as cancel; the grid still holding ten items
        // afterwards shows that cancel leaves the full photo set.
        waitFor(() -> albums.getVisibility() != View.VISIBLE || !albums.isShown());
        assertEquals(10, grid.getAdapter().getCount());

        ready(select);
        ListView albumList = albums.findViewById(R.id.album_list);
        // Two rows, one for each bucket_id in the table.
        waitFor(() -> albumList.getAdapter().getCount() == 2);
        // Screenshots is listed first, and its count of 3 comes from files 8 to 10; the trailing
        // space is part of the expected label.
        assertEquals("Screenshots (3) ", ((TextView) albumList.getAdapter().getView(0, null, albumList)
                .findViewById(R.id.album_name)).getText().toString());
        albumList.getAdapter().getView(0, null, albumList).performClick();
        // Picking the album narrows the grid to that bucket's three files and puts its name in the
        // visible title.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertTrue(titleOf(select.findViewById(R.id.title_bar)).contains("Screenshots"));
    }

    @Test
    public void loaderShowsRemoteAndLocalImages() throws Exception {
        ImageView remote = new ImageView(app);
        ImageView local = new ImageView(app);
        // The remote image comes from the stub server's resource host and must decode to 96 pixels
        // wide; the local files were written 16 pixels wide.
        new ImageLoader().display(remote, "http://" + Hzb.getConfig().getResourceHost() + "/avatar_1001.png", null);
        new ImageLoader().display(local, LocalImage.fromJSONString(photos.get(0)).path, null);
        // A file uri with no media-store row still shows its thumbnail by path.
        ImageView unstored = new ImageView(app);
        LocalImage.uri2Image(app, Uri.fromFile(new File(LocalImage.fromJSONString(photos.get(1)).path)))
                .displayThumbnail(new ImageLoader(), unstored);
        // Loading happens in the background, so this polls until all three views hold a decoded
        // bitmap of the expected width.
        waitFor(() -> remote.getDrawable() instanceof BitmapDrawable && local.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) remote.getDrawable()).getBitmap().getWidth() == 96
                && ((BitmapDrawable) local.getDrawable()).getBitmap().getWidth() == 16
                && unstored.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) unstored.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void largeJpegIsCompressedUnderTheUploadLimit() throws Exception {
        // A 1600-pixel JPEG exceeds the 512 KiB upload limit, which the next line checks so the
        // compression assertion means something.
        File big = jpeg(app.getCacheDir(), "big.jpg", 1600);
        assertTrue(big.length() > 512 * 1024);
        // compressImageFile returns the path of a new file, and that file must come in under the
        // same limit.
        assertTrue(new File(BitmapUtils.compressImageFile(big.getPath())).length() < 512 * 1024);
    }

    @Test
    public void imagesThatCannotBeDecodedAreLeftUncompressedAndKept() throws Exception {
        File unreadable = new File(app.getCacheDir(), "unreadable.jpg");
        // 600 KiB of zero bytes is over the limit but has no image header, so compression gives up
        // and returns null.
        java.nio.file.Files.write(unreadable.toPath(), new byte[600 * 1024]);
        assertNull(BitmapUtils.compressImageFile(unreadable.getPath()));

        // A PNG whose size reads but whose pixel data is damaged.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 600-pixel image is re-encoded as PNG, so the header and size stay valid while the
        // damage goes only into the pixel data.
        BitmapFactory.decodeFile(jpeg(app.getCacheDir(), "source.jpg", 600).getPath()).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset; the
        // +4 steps past the chunk tag to the start of the compressed data, 40 bytes of which are
        // then overwritten.
        int data = new String(bytes, "ISO-8859-1").indexOf("IDAT") + 4;
        java.util.Arrays.fill(bytes, data, data + 40, (byte) 0x55);
        File damaged = new File(app.getCacheDir(), "damaged.png");
        java.nio.file.Files.write(damaged.toPath(), bytes);
        // decodeBounds reads only the header, so it still reports the width of 600 even though a
        // full decode fails.
        assertEquals(600, BitmapUtils.decodeBounds(damaged.getPath()).outWidth);
        assertNull(BitmapUtils.compressImageFile(damaged.getPath()));
        // Neither failed input may be deleted by the attempt.
        assertTrue(unreadable.exists() && damaged.exists());
    }

    @Test
    public void groupChatIconIsBuiltFromMemberIconsAndReused() throws Exception {
        ChatDetailRequest request = new ChatDetailRequest(304, null);
        // The synchronous request fetches chat details from the stub server, and its result
        // carries the path of the icon built from the member avatars.
        request.executeSync();
        File icon = new File(request.getResult().generatedIconPath);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(icon.getPath());
        assertEquals(144, bitmap.getWidth());
        // Setting the timestamp to 1000 marks the file, so a matching path and an unchanged
        // timestamp after generateIcon show that the existing icon was reused rather than
        // rewritten.
        assertTrue(icon.setLastModified(1000));
        assertEquals(icon.getPath(), ChatIconGenerator.generateIcon(request.getResult()));
        assertEquals(1000, icon.lastModified());
    }

    @Test
    public void zoomViewScalesWithTwoFingers() {
        FrameLayout parent = new FrameLayout(app);
        ZoomImageView view = new ZoomImageView(app);
        parent.addView(view);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laying the view out at 1000 by 1000 lets it set its initial matrix for the 100-pixel
        // bitmap; that matrix's scale is the baseline.
        view.layout(0, 0, 1000, 1000);
        float fitted = scaleOf(view.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        // With half at 150, pointer 0 goes down at x=350 and pointer 1 then joins at x=650, a span
        // of 300.
        view.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, 150));
        // ACTION_POINTER_DOWN carries the index of the new pointer (1) shifted into the index
        // bits.
        view.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150));
        // Each step widens half by 60, ending at 450, so the span grows from 300 to 900: three
        // times larger, comfortably above the 1.5 times required.
        for (int step = 1; step <= 5; step++) {
            view.onTouchEvent(touch(t + step * 20, MotionEvent.ACTION_MOVE, 2, 150 + step * 60));
        }
        assertTrue(scaleOf(view.getImageMatrix()) > fitted * 1.5f);
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X is the horizontal scale entry of the row-major 3x3 values.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Builds an event with its pointers placed symmetrically about (500, 500): pointer 0 at 500
     * minus half and every other pointer at 500 plus half, with ids equal to their indices.
     */
    private static MotionEvent touch(long time, int action, int pointers, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 + (i == 0 ? -half : half);
            coords[i].y = 500;
        }
        // Meta state, button state, device, edge flags, source and flags are all zero, with a
        // precision of 1 on both axes.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aRotatedPickerKeepsAllPhotosAndStagesEachPick() throws Exception {
        // The controller is kept so that recreate() can simulate a configuration change on the
        // same activity.
        org.robolectric.android.controller.ActivityController<ImageSelectActivity> picker =
                Robolectric.buildActivity(ImageSelectActivity.class, new Intent(app, ImageSelectActivity.class)).setup();
        GridView before = picker.get().findViewById(R.id.image_select_grid);
        waitFor(() -> before.getAdapter().getCount() == 10);
        // The first pick is made before recreation, so the staged list has to carry it across.
        before.getAdapter().getView(0, null, before).performClick();
        ready(picker.get());

        // rotated with the album list open, which cancel then closes
        ImageSelectActivity select = picker.recreate().get();
        // After recreation the album fragment is restored by the fragment manager, so this polls
        // until its view exists again.
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("fragment.image.select.album").getView() != null);
        View albums = select.getSupportFragmentManager().findFragmentByTag("fragment.image.select.album").getView();
        ((ViewGroup) albums.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        waitFor(() -> !albums.isShown());
        GridView grid = select.findViewById(R.id.image_select_grid);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        grid.getAdapter().getView(1, null, grid).performClick();
        RecyclerView stagedList = select.findViewById(R.id.image_select_selected_list);
        // Waiting for a holder at position 1 confirms that the second pick was bound next to the
        // one made before recreation.
        staged(stagedList, 1);
        assertEquals(2, stagedList.getAdapter().getItemCount());
    }
}
