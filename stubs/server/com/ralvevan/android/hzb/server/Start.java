/*
 * The start (stands in for launching the app on a device, signed in): starts the stub server,
 * signs in the seeded teacher, opens the launcher activity HomeActivity under Robolectric and
 * prints the texts the screen shows. Run with
 *   mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.ralvevan.android.hzb.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.android.hzb.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            TestAccount.signInTeacher(RuntimeEnvironment.getApplication());
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            // the HTTP answers come back on the main looper
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<String>();
            collectTexts(controller.get().getWindow().getDecorView(), texts);
            for (String text : texts) {
                System.out.println(text);
            }
            controller.pause().stop().destroy();
        } finally {
            StubServer.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
