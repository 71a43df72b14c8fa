/*
 * Tests for writing, publishing and reading messages, run with the H6Support helpers (signIn,
 * open, ready, jpeg, server, text, waitFor). The compose screen saves a pending draft, sends the
 * changed broadcast and starts PublishService. publish() then drives that service by hand until it
 * stops itself and checks the draft's status. myServerMessage reads back what the stub server
 * received. Other tests cover the comment screen and the activity rows that lead to it.
 */
package com.ralvevan.android.hzb.ui;

import static com.ralvevan.android.hzb.ui.H6Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.*;
import com.ralvevan.android.hzb.entity.Activity;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.services.PublishService;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.adapter.ActivityAdapter;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    /**
     * Application returned by the sign-in helper; used as the context for intents and services.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = H6Support.signIn();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static List<Message> pendingDrafts() {
        // Selects drafts whose publishStatus equals STATUS_PENDING, using the query builder
        // imported under that name.
        return DbFacade.getAll(com.c.a.c.c.f.from(Message.class).where("publishStatus", "=", Message.STATUS_PENDING));
    }

    /** Runs the service, as the system would, until it stops; the draft then has the status. */
    private void publish(long draftId, int status) throws Exception {
        Intent intent = new Intent(app, PublishService.class);
        // create() runs the service's onCreate; onStartCommand is then called by hand with start
        // id 1, since Robolectric does not deliver the intent itself.
        PublishService service = Robolectric.buildService(PublishService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // The service is done only when it calls stopSelf; the draft's status is read after that.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(status, DraftDao.getEntityById(Message.class, draftId).status);
    }

    private static JSONObject myServerMessage(String text) throws Exception {
        // Scans the server's list of my messages and returns the first whose text matches; with no
        // match it returns null, and the caller's next read fails the test.
        JSONArray messages = server("/api/messages/mine").getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if (text.equals(messages.getJSONObject(i).optString("text"))) {
                return messages.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void postFromMainTabGoesUntoppedWithoutSmsToTheChosenClassAndIsPublished() throws Exception {
        // Type 4 with a class title and classId 102 opens the compose screen for one class, as the
        // main tab does.
        NewMessageActivity activity = open(NewMessageActivity.class, new Intent(app, NewMessageActivity.class)
                .putExtra("hzb.activity.extra.type", 4).putExtra("hzb.activity.extra.title", "二年级三班").putExtra("classId", 102));
        File photo = jpeg(app.getCacheDir(), "post.jpg", 1200);
        activity.onImageChosen(Collections.singletonList(LocalImage.newNonStoredInstance(photo.getPath())));
        ((TextView) activity.findViewById(R.id.msg_editor)).setText("春天的班级花园");
        ready(activity);
        // ready submits the message; the screen finishes only after it has saved the draft.
        waitFor(activity::isFinishing);

        Message draft = pendingDrafts().get(0);
        // The draft keeps class 102 and type 4, with top and sendsms both 0.
        assertEquals(Arrays.asList(102L, 4, 0, 0), Arrays.asList(draft.classId, draft.type, draft.top, draft.sendsms));
        assertEquals("hzb.message.action.changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Saving sends the changed broadcast and starts the publish service, in that order of
        // checks.
        assertEquals(PublishService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        publish(draft._id, Message.STATUS_PUBLISHED);
        JSONObject sent = myServerMessage("春天的班级花园");
        // The server receives the same class, no top, no SMS and the one chosen image.
        assertEquals(Arrays.asList(102L, 0, 0, 1), Arrays.asList(sent.getLong("classId"), sent.getInt("top"),
                sent.getInt("sendsms"), sent.getJSONArray("images").length()));
    }

    @Test
    public void noticeIsRefusedWithoutTextThenWithoutDateThenSaved() throws Exception {
        NewMessageActivity activity = open(NewMessageActivity.class,
                new Intent(app, NewMessageActivity.class).putExtra("hzb.activity.extra.type", 1));
        ready(activity);
        // With no text and no image, submitting is refused with that toast.
        assertEquals(app.getString(R.string.new_msg_not_ready_text_or_image_required), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.msg_editor)).setText("明天放假一天");
        ready(activity);
        // With text but no date, a notice is refused again and no draft is saved.
        assertEquals(app.getString(R.string.new_msg_invalid_date_required), ShadowToast.getTextOfLatestToast());
        assertTrue(pendingDrafts().isEmpty());

        activity.findViewById(R.id.msg_activity_time_picker_container).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(activity, R.id.msg_activity_time_value).length() > 0);
        ready(activity);
        waitFor(activity::isFinishing);
        Message draft = pendingDrafts().get(0);
        // A saved notice keeps type 1 and is stored with top set to 1.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(draft.type, draft.top));
        assertTrue(draft.messageDate != null);
    }

    @Test
    public void failedPublishKeepsUploadedImagesSoRetrySkipsThem() throws Exception {
        File dir = new File(app.getCacheDir(), "retry");
        File first = jpeg(dir, "first.jpg", 300);
        // The second file is never written, so uploading it fails until a file exists at that
        // path.
        File second = new File(dir, "second.jpg");
        Message draft = Message.createDraft(4, false, "两张照片", Arrays.asList(first.getPath(), second.getPath()),
                null, false, 101, "");
        DraftDao.insertOrUpdate(draft);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        publish(draft._id, Message.STATUS_ERROR);
        // Offline, nothing is uploaded, so the draft's uploaded-image list stays empty.
        assertEquals(0, DraftDao.getEntityById(Message.class, draft._id).images.size());

        // The next start retries it. Online with the second file missing: the first is uploaded and
        // kept on the draft.
        shadowOf(cm).setActiveNetworkInfo(online);
        publish(draft._id, Message.STATUS_ERROR);
        // Online, the first image uploads and stays on the draft while the missing second one
        // makes the run fail.
        assertEquals(1, DraftDao.getEntityById(Message.class, draft._id).images.size());
        // Only a retry that skips the uploaded first image can succeed once its file is gone.
        assertTrue(first.renameTo(second));
        StubServer.stop();
        // With the server down the run fails again; the next run, with the server back, publishes
        // both images.
        publish(draft._id, Message.STATUS_ERROR);
        StubServer.start();
        publish(draft._id, Message.STATUS_PUBLISHED);
        assertEquals(2, myServerMessage("两张照片").getJSONArray("images").length());
    }

    @Test
    public void commentsShowTheAuthorLinkAndMyCommentIsDeleted() throws Exception {
        MessageCommentActivity activity = open(MessageCommentActivity.class,
                new Intent(app, MessageCommentActivity.class).putExtra("hzb.activity.extra.message-id", 4001L));
        ListView list = activity.findViewById(R.id.message_comment_list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        TextView parentComment = ChatsTest.shownRow(list, 0).findViewById(R.id.comment_item_content);
        // A comment row starts with its author's name and ": ".
        assertTrue(parentComment.getText().toString().startsWith("小明妈妈: "));
        Spannable content = (Spannable) parentComment.getText();
        // Clicking the author span opens that author's profile with user id 2001.
        content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(parentComment);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2001L, profile.getLongExtra("hzb.activity.extra.user-id", 0));

        list.getAdapter().getView(1, null, list).performClick();
        // Clicking my comment shows a menu whose first item deletes it, both in the list and on
        // the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server("/api/messages/4001").getJSONObject("message").getJSONArray("comments").length());
    }

    @Test
    public void activityRowOpensTheMessageComments() {
        // The activity serves only as a host context for the adapter.
        CreateKlassActivity host = open(CreateKlassActivity.class, new Intent(app, CreateKlassActivity.class));
        ActivityAdapter adapter = new ActivityAdapter(host);
        Activity love = new Activity();
        love.type = Activity.TYPE_LOVE_MESSAGE;
        love.userId = 1001;
        love.targetId = 4001;
        love.createAt = Calendar.getInstance();
        adapter.setItems(Collections.singletonList(love));
        View row = adapter.getView(0, null, new ListView(host));
        // A love-message row shows the name of its user, 1001, and clicking it opens the comments
        // of its target message, 4001.
        assertEquals("王老师", text(row, R.id.activity_item_name));
        row.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4001L, next.getLongExtra("hzb.activity.extra.message-id", 0));
    }
}
