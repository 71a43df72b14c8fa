/*
 * Shared helpers for the class and album tests: starting the stub server and signing in, building
 * activities through Robolectric, reading text views, polling the main looper against a real-time
 * limit, pressing a screen's confirm action, asking the stub server over HTTP, and writing test
 * JPEGs.
 */
package com.ralvevan.android.hzb.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.ralvevan.android.hzb.*;
import com.ralvevan.android.hzb.server.*;

import org.json.JSONObject;
import org.robolectric.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Sign-in, screens, waiting, the server's view and test images for the H6 tests. */
final class H6Support {

    /** Starts the stub server with its seed and signs the seeded teacher in. */
    static Application signIn() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        TestAccount.signInTeacher(app);
        return app;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so the returned
        // activity already has its views in place.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Idles the main looper before each check so posted callbacks run. The 15-second limit is
     * wall-clock time, and the 20 ms sleep gives background threads such as the stub server time
     * to answer.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Taps the title bar's second child, which these screens use as their confirm or send action.
     */
    static void ready(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(1).performClick();
    }

    /** What the server answers the seeded teacher for a GET of path. */
    static JSONObject server(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Hzb.getConfig().getHost() + path).openConnection();
        // Sends Basic credentials of the seeded teacher, so the answer is the server's own data
        // rather than the app's cache.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("13800000001:123456".getBytes("UTF-8")));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }

    /** A noisy JPEG of size x size pixels at full quality. */
    static File jpeg(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        int[] pixels = new int[size * size];
        // Seeded with the size, so the same size always yields the same pixels; the noise keeps
        // the JPEG from compressing to almost nothing.
        Random random = new Random(size);
        for (int i = 0; i < pixels.length; i++) {
            // The top byte forces every pixel opaque; nextInt supplies the colour bits below it.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}
