/*
 * Robolectric tests of class management against the stub server: creating a class, renaming one,
 * opening a class's members, deleting students and renaming a student. Each test starts from the
 * sign-in helper, which starts the seeded stub server and signs the teacher in, and the After hook
 * stops the server so the next test begins from the seed again. Screens are reached either from
 * the home activity's me tab through manageClasses or by building the activity directly from an
 * intent. Results are checked both on freshly built adapter rows and by asking the server itself
 * through the server helper.
 */
package com.ralvevan.android.hzb.ui;

import static com.ralvevan.android.hzb.ui.H6Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.*;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.*;
import com.ralvevan.android.hzb.request.*;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.adapter.StudentListAdapter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * The application returned by sign-in, used as the context for intents that tests build
     * themselves.
     */
    private Application app;

    @Before
    public void signIn() {
        app = H6Support.signIn();
    }

    @After
    public void stopServer() {
        // Pairs with the start inside signIn, so every test runs against a server freshly started
        // from its seed.
        StubServer.stop();
    }

    /** My classes as the me tab's "manage classes" opens them: a header and two rows. */
    private SwipeListView manageClasses() throws Exception {
        View me = JoinedScreensTest.tab(JoinedScreensTest.home(), HomeActivity.TAB_ME);
        JoinedScreensTest.tap(JoinedScreensTest.onScreen(me, "管理班级"));
        SwipeListView list = JoinedScreensTest.next(ManageKlassActivity.class).findViewById(R.id.slv_manage_classes);
        // The adapter fills only after the classes load, so waitFor keeps idling the main looper
        // until the count is reached; returning earlier would hand tests an empty list.
        waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading laid-out children, so rows
        // outside the screen can be read too. On a list with a header the adapter is the
        // HeaderViewListAdapter wrapper, so position 0 is the header.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void newClassIsCreatedAndShowsAfterTheEmptyNameIsRefused() throws Exception {
        SwipeListView list = manageClasses();
        Activity activity = (Activity) list.getContext();
        // The header makes the list's adapter a HeaderViewListAdapter, and its position 0 is the
        // header view holding the add button.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        header.findViewById(R.id.bt_add_klass).performClick();
        // The add button starts the create form for a result; the captured intent is kept so the
        // result can be delivered back later.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();

        CreateKlassActivity form = open(CreateKlassActivity.class, create.intent);
        ChatsTest.onScreen(form.findViewById(R.id.et_create_klass_name));
        // The first confirm is tapped with the name still empty, so only the prompt toast must
        // appear and the form must stay open.
        ready(form);
        assertEquals("请输入班级名称", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_create_klass_name)).setText("三年级二班");
        ((TextView) form.findViewById(R.id.et_create_klass_school)).setText("阳光小学");
        // The second confirm has a name and school set; the form is expected to finish with
        // RESULT_OK once the server accepts it.
        ready(form);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Robolectric does not route results by itself. receiveResult hands RESULT_OK to the
        // manage screen, which then lists four entries: the header plus three classes, with the
        // new one last at position 3.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("三年级二班", row(list, 3, R.id.tv_data));
    }

    @Test
    public void renameIsSavedTwiceAndAnEmptyNameIsRefused() throws Exception {
        SwipeListView list = manageClasses();
        // Three rounds on the first class row, position 1 after the header: two real renames, then
        // an empty name. The expected name in the empty round is the previous round's name, so the
        // order of the array matters.
        for (String name : new String[]{"一年级一班（新）", "一年级一班（再改）", ""}) {
            list.getAdapter().getView(1, null, list).findViewById(R.id.edit_klass).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.et_klass_name)).setText(name);
            dialog.findViewById(R.id.bt_save_modify).performClick();
            // An empty name must leave both the row and the server on the last saved name.
            String shown = name.isEmpty() ? "一年级一班（再改）" : name;
            // Waiting for a toast first stops the row check from passing on the previous round's
            // text before the save has answered, which would otherwise happen at once in the empty
            // round.
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            waitFor(() -> row(list, 1, R.id.tv_data).equals(shown));
            assertTrue(server("/api/classes").toString().contains(shown));
            // The empty round expects the network-error toast text, the others the success text.
            assertEquals(name.isEmpty() ? "网络错误，请稍后重试" : "修改成功", ShadowToast.getTextOfLatestToast());
            // Clearing the toasts makes the next round's toast-count wait meaningful again.
            ShadowToast.reset();
        }
    }

    @Test
    public void classRowManagesItsMembers() throws Exception {
        SwipeListView classList = manageClasses();
        // Position 1 is the first class after the header; the started members screen must carry
        // its id, 101, in classId.
        classList.performItemClick(null, 1, 1);
        Intent start = shadowOf((Activity) classList.getContext()).getNextStartedActivity();
        assertEquals(101L, start.getLongExtra("classId", 0));
        // Robolectric starts nothing by itself, so the members activity is built from the captured
        // intent.
        ManagerStudents activity = open(ManagerStudents.class, start);
        ListView list = activity.findViewById(R.id.slv_manage_classes);
        waitFor(() -> list.getAdapter().getCount() == 7);
        // Of the seven seeded rows, rows 0 and 4 carry the section titles and row 1 the seeded
        // teacher.
        assertEquals("老师 王老师 学生", row(list, 0, R.id.tv_data) + " " + row(list, 1, R.id.tv_data) + " " + row(list, 4, R.id.tv_data));

        // Deleting the student at row 5 and confirming the dialog must remove one row and leave
        // class 101 with one student on the server.
        list.getAdapter().getView(5, null, list).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save_modify).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(1, server("/api/classes/101/members").getJSONArray("students").length());

        // A parent invite is shared, then the members are loaded again.
        new UpdateStudentRequest(5002, "小红红", null).executeSync();
        activity.findViewById(R.id.bt_add_student).performClick();
        // The started activity is a chooser: the real share intent sits inside its EXTRA_INTENT
        // extra and carries the invite link for class 101.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/invite/parent?classId=101"));
        // After the deletion, row 5 holds the remaining student, who must show the name set on the
        // server.
        waitFor(() -> row(list, 5, R.id.tv_data).equals("小红红"));

        // The title bar's confirm on the members screen is expected to start the home activity.
        ready(activity);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideClassManagementTheAvatarStripNumbersTheStudents() throws Exception {
        // Started directly with the cached Klass entity as well as its id; two children in the
        // strip mean two students, numbered from 1.
        ManagerStudents activity = open(ManagerStudents.class, new Intent(app, ManagerStudents.class)
                .putExtra("classId", 101L).putExtra("class", DbFacade.getEntityById(Klass.class, 101)));
        ViewGroup strip = activity.findViewById(R.id.llv_manage_students_header);
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals("1 2", text(strip.getChildAt(0), R.id.tv_order) + " " + text(strip.getChildAt(1), R.id.tv_order));
    }

    @Test
    public void editingStudentListOpensTheRenameThatIsSaved() throws Exception {
        // Any started activity serves as the adapter's host; the rename screen it starts is read
        // from the host's shadow.
        CreateKlassActivity host = open(CreateKlassActivity.class, new Intent(app, CreateKlassActivity.class));
        StudentListAdapter adapter = new StudentListAdapter(host);
        Student student = new Student();
        student._id = 5001;
        student.name = "小明";
        adapter.setItems(Collections.singletonList(student));
        // The row is clicked with editing switched on, and the test expects that click to start
        // UpdateStudentActivity for student 5001.
        adapter.setEditing(true);
        adapter.getView(0, null, new ListView(host)).performClick();

        UpdateStudentActivity activity = open(UpdateStudentActivity.class, shadowOf(host).getNextStartedActivity());
        ChatsTest.onScreen(activity.findViewById(R.id.et_student_name));
        ((TextView) activity.findViewById(R.id.et_student_name)).setText("小明明");
        ready(activity);
        waitFor(activity::isFinishing);
        // Student 5001 is expected first in class 101's student array once the rename screen has
        // finished.
        assertEquals("小明明", server("/api/classes/101/members").getJSONArray("students").getJSONObject(0).getString("name"));
    }

    @Test
    public void aSecondStudentDeleteWaitsUntilTheFirstIsDone() throws Exception {
        // Only the class id is given here, which is expected to be enough for the screen to load
        // its seven member rows.
        ManagerStudents activity = open(ManagerStudents.class, new Intent(app, ManagerStudents.class).putExtra("classId", 101L));
        ListView list = activity.findViewById(R.id.slv_manage_classes);
        waitFor(() -> list.getAdapter().getCount() == 7);
        // Row 6 is the last student; this is the one expected to survive.
        String kept = row(list, 6, R.id.tv_data);
        // Both deletes are confirmed back to back without waiting, so the second is asked for
        // while the first may still be running.
        for (int position = 5; position <= 6; position++) {
            list.getAdapter().getView(position, null, list).findViewById(R.id.tv_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_save_modify).performClick();
        }
        // Only the first delete may take effect: one row goes, the student from position 6 moves
        // up to 5, and the server keeps that student.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(kept, row(list, 5, R.id.tv_data));
        assertEquals(kept, server("/api/classes/101/members").getJSONArray("students").getJSONObject(0).getString("name"));
    }
}
