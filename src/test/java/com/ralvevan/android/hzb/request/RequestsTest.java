/*
 * Tests of the request layer against StubServer, which is started before each test with the
 * teacher signed in and stopped once after the class. An async request reports to a Recorder, and
 * await pumps the main looper until onTaskFinished has fired; the test then checks the recorded
 * result, error code and ApiException. Other cases cover an error code inside a 200 answer from a
 * local HttpServer, a refused credential, executeSync throwing on a server error, and an uploaded
 * image fetched back byte for byte from the resource host.
 */
package com.ralvevan.android.hzb.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.task.ImageTasks;
import com.ralvevan.android.hzb.task.SendMessageTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

/**
 * The request layer (ApiRequest, JsonRequest, ListenerHolder) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts the stub server and signs in again, so the stored credential is valid
        // unless a test overwrites it.
        StubServer.start();
        TestAccount.signInTeacher(context);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Records what a request delivers to its callback. */
    private static class Recorder<T> extends SimpleCallback<T> {
        T result;
        int code;
        ApiException failure;
        /**
         * Set only by onTaskFinished, and the flag that await polls.
         */
        boolean finished;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            this.code = code;
            this.failure = exception;
        }

        @Override
        public void onTaskFinished(T result, ApiException exception) {
            finished = true;
        }
    }

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s); idling runs callbacks posted to the
     * main looper, which is where the request delivers its result.
     */
    private static void await(Recorder<?> recorder) throws InterruptedException {
        for (int i = 0; i < 100 && !recorder.finished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test with a message if the callback never finished.
        assertTrue("the request did not finish", recorder.finished);
    }

    @Test
    public void requestParsesTheAnswerAndStoresIt() throws Exception {
        // A stale row with another name is stored first, so a matching name afterwards shows the
        // request overwrote it.
        User stale = new User();
        stale._id = 1002;
        stale.setName("old name");
        UserDao.insertOrUpdate(stale);
        Recorder<User> recorder = new Recorder<User>();

        new UserInfoRequest(1002, recorder).execute();
        await(recorder);

        assertNull(recorder.failure);
        assertEquals("李老师", recorder.result.getName());
        assertTrue(recorder.result.isTeacher());
        assertEquals("二年级三班", recorder.result.classes.get(0).name);
        // Reading through UserDao shows the request stored the parsed user and did not only hand
        // it to the callback.
        assertEquals("李老师", UserDao.getUserById(1002).getName());
    }

    @Test
    public void serverErrorCodeReachesOnFailure() throws Exception {
        Recorder<Message> recorder = new Recorder<Message>();

        // The stub has no message with this id, so an OBJECT_NOT_FOUND error is expected.
        new MessageDetailRequest(424242, recorder).execute();
        await(recorder);

        assertNull(recorder.result);
        assertEquals(ErrorCodes.OBJECT_NOT_FOUND, recorder.code);
        assertEquals(ErrorCodes.OBJECT_NOT_FOUND, recorder.failure.getCode());
    }

    @Test
    public void anErrorCodeInAnOkAnswerReachesOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The body carries an error code under status 200; the request is expected to report
            // it as OBJECT_NOT_FOUND through onFailure.
            byte[] body = "{\"code\":8003}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final String base = "http://localhost:" + server.getAddress().getPort();
        Recorder<User> recorder = new Recorder<User>();
        try {
            // The anonymous subclass changes only getBaseUrl, pointing this single request at the
            // local server.
            new UserInfoRequest(1002, recorder) {
                @Override
                protected String getBaseUrl() {
                    return base;
                }
            }.execute();
            await(recorder);
        } finally {
            // Stopped in finally, so the server is closed even when await fails.
            server.stop(0);
        }
        assertNull(recorder.result);
        assertEquals(ErrorCodes.OBJECT_NOT_FOUND, recorder.code);
    }

    @Test
    public void wrongCredentialIsRefused() throws Exception {
        // Only the credential is overwritten; the signed-in id stays, so the request goes out with
        // the wrong secret.
        context.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AccountManager.KEY_CREDENTIAL, TestAccount.TEACHER_MOBILE + ":wrong").commit();
        Recorder<User> recorder = new Recorder<User>();

        new UserInfoRequest(TestAccount.TEACHER_ID, recorder).execute();
        await(recorder);

        assertNull(recorder.result);
        assertEquals(ErrorCodes.UNAUTHORIZED, recorder.code);
    }

    @Test
    public void executeSyncThrowsOnServerError() {
        // 999 is no class of the teacher's
        SendMessageTask task = new SendMessageTask("", 1L, Message.TYPE_POST, false, false, 999L,
                "text", null, -1L, null);
        // executeSync runs in the test thread and is expected to throw ApiException instead of
        // returning.
        try {
            task.executeSync();
            fail("executeSync returned on a refused message");
        } catch (ApiException e) {
            // After the throw no result has been set.
            assertNull(task.getResult());
        }
    }

    @Test
    public void uploadedImageIsServedOnTheResourceHost() throws Exception {
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.RED.getRGB());
        File file = new File(context.getCacheDir(), "upload.png");
        // The PNG is written into the app's cache directory, whose path the upload task gets.
        ImageIO.write(image, "png", file);

        ImageTasks.ImageUploadTask task = new ImageTasks.ImageUploadTask(file.getPath(), null);
        task.executeSync();
        RemoteImage uploaded = task.getResult();

        assertNotNull(uploaded);
        // The reported width matches the 30-pixel image that was written.
        assertEquals(30, uploaded.getWidth());
        String url = uploaded.getUrl(RemoteImage.ORIGIN_INDEX);
        assertTrue(url, url.startsWith("http://" + Hzb.getConfig().getResourceHost() + "/"));
        // The bytes served at the returned url must equal the bytes of the file on disk.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url));
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Fails before reading the body unless the server answers 200.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read stops returning a positive count.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
