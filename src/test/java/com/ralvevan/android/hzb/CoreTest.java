/*
 * Robolectric tests of the app core: HomeActivity finishing when no account is signed in, a
 * refused request showing as a toast while NewComplainActivity stays open, and a push broadcast
 * reaching only fragments that are user-visible. Each test drives an activity through Robolectric
 * and then idles the main looper so that posted callbacks and broadcasts run before it asserts.
 * StubServer is stopped after every test.
 */
package com.ralvevan.android.hzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.NewComplainActivity;
import com.ralvevan.android.hzb.ui.album.BaseFragment;
import com.ralvevan.android.hzb.ui.widget.TitleBar;
import com.ralvevan.android.hzb.util.PushHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app core: the signed-in account, a failed request reaching the screen, pushes reaching the
 * showing fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @After
    public void stopServer() {
        // Runs after every test, so a stub server started during one test is always stopped before
        // the next test begins.
        StubServer.stop();
    }

    @Test
    public void homeFinishesWhenNoAccountIsSignedIn() {
        // Only create() is run, so the check happens in onCreate; with no stored account the
        // activity is expected to call finish() there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();

        assertTrue(home.isFinishing());
    }

    @Test
    public void failedRequestShowsTheApiExceptionMessageAndKeepsTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Signing in stores a valid account first; the next statement then overwrites only its
        // credential with the teacher's mobile and a wrong secret, so the server refuses it.
        TestAccount.signInTeacher(context);
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("credential", TestAccount.TEACHER_MOBILE + ":wrong").commit();
        // setup() runs create, start and resume, so the title bar and editor are inflated and
        // clickable.
        NewComplainActivity screen = Robolectric.buildActivity(NewComplainActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.complain_editor)).setText("食堂太吵");

        // the title bar's right button sends the complaint; the server refuses the credential
        TitleBar titleBar = (TitleBar) screen.findViewById(R.id.title_bar);
        // Every child of the title bar is checked and only the right-aligned ones are clicked;
        // getRule returns 0 when ALIGN_PARENT_RIGHT is unset. The cast assumes each child carries
        // RelativeLayout.LayoutParams.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View child = titleBar.getChildAt(i);
            if (((RelativeLayout.LayoutParams) child.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0) {
                child.performClick();
            }
        }
        // The answer comes back off the main thread and is posted to the main looper, so the loop
        // idles and sleeps up to 250 times of 20 ms (about 5 s) and stops as soon as any toast
        // exists.
        for (int n = 0; n < 250 && ShadowToast.getTextOfLatestToast() == null; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The toast text must be the unauthorized error string, and the screen must not finish on
        // a failed request.
        assertEquals(screen.getString(R.string.error_network_unauthorized), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** Records the pushes it gets. */
    public static class PushFragment extends BaseFragment {
        /**
         * Collects every message in arrival order; its size tells how many times the dispatcher
         * delivered to this fragment.
         */
        final List<PushHelper.PushMessage> pushes = new ArrayList<PushHelper.PushMessage>();

        @Override
        public boolean onPushReceived(PushHelper.PushMessage message) {
            pushes.add(message);
            // Always reports the push as handled.
            return true;
        }
    }

    @Test
    public void pushBroadcastReachesOnlyTheShowingFragments() throws Exception {
        NewComplainActivity screen = Robolectric.buildActivity(NewComplainActivity.class).setup().get();
        PushFragment shown = new PushFragment();
        PushFragment hidden = new PushFragment();
        // The fragment marked not user-visible is the one the dispatcher is expected to skip.
        hidden.setUserVisibleHint(false);
        screen.getSupportFragmentManager().beginTransaction()
                .add(shown, "shown").add(hidden, "hidden").commitNow();

        // The push body carries its text as Base64 of the UTF-8 bytes; NO_WRAP keeps the encoding
        // on one line so it fits in the JSON string.
        String text = Base64.encodeToString("新消息".getBytes("UTF-8"), Base64.NO_WRAP);
        PushHelper.PushDispatcher.handlePush(screen, "{\"t\":5,\"pt\":\"" + text + "\",\"o\":3}");
        // Idling delivers the broadcast that handlePush sends to the fragments.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.pushes.size());
        assertEquals(5, shown.pushes.get(0).type);
        assertEquals("新消息", shown.pushes.get(0).content);
        assertEquals(0, hidden.pushes.size());
        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The newest broadcast must be addressed to the app's own package.
        assertEquals(screen.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
