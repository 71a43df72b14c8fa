package com.ralvevan.android.hzb.ui;

import static com.ralvevan.android.hzb.ui.H6Support.ready;
import static com.ralvevan.android.hzb.ui.H6Support.server;
import static com.ralvevan.android.hzb.ui.H6Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.KlassDao;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.request.MessageDetailRequest;
import com.ralvevan.android.hzb.request.UpdateStudentRequest;
import com.ralvevan.android.hzb.server.StubServer;
import com.ralvevan.android.hzb.server.TestAccount;
import com.ralvevan.android.hzb.ui.activity.ClassProfileActivity;
import com.ralvevan.android.hzb.ui.activity.CreateKlassActivity;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;
import com.ralvevan.android.hzb.ui.activity.ManageKlassActivity;
import com.ralvevan.android.hzb.ui.activity.ManagerStudents;
import com.ralvevan.android.hzb.ui.activity.PeopleInKlassActivity;
import com.ralvevan.android.hzb.ui.activity.UpdateStudentActivity;
import com.ralvevan.android.hzb.ui.adapter.StudentListAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        TestAccount.signInTeacher(app);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private ManageKlassActivity manageClasses() throws Exception {
        ManageKlassActivity activity = Robolectric.buildActivity(ManageKlassActivity.class).setup().get();
        SwipeListView list = activity.findViewById(R.id.slv_manage_classes);
        waitFor(() -> list.getAdapter().getCount() == 3);
        return activity;
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static String className(long id) throws Exception {
        JSONObject classes = server("/api/classes");
        for (int i = 0; i < classes.getJSONArray("classes").length(); i++) {
            if (classes.getJSONArray("classes").getJSONObject(i).getLong("_id") == id) {
                return classes.getJSONArray("classes").getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    @Test
    public void newClassIsCreatedAndShowsAfterTheEmptyNameIsRefused() throws Exception {
        ManageKlassActivity activity = manageClasses();
        SwipeListView list = activity.findViewById(R.id.slv_manage_classes);
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        header.findViewById(R.id.bt_add_klass).performClick();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();

        CreateKlassActivity form = Robolectric.buildActivity(CreateKlassActivity.class, create.intent).setup().get();
        ready(form);
        assertEquals("请输入班级名称", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_create_klass_name)).setText("三年级二班");
        ((TextView) form.findViewById(R.id.et_create_klass_school)).setText("阳光小学");
        ready(form);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("三年级二班", rowText(list.getAdapter(), 3, R.id.tv_data));
    }

    @Test
    public void swipedCurrentClassGoesWithItsMessagesAndTheNextBecomesCurrent() throws Exception {
        new MessageDetailRequest(4001, null).executeSync();
        ManageKlassActivity activity = manageClasses();
        SwipeListView list = activity.findViewById(R.id.slv_manage_classes);
        list.dismiss(1);
        assertEquals(2, list.getAdapter().getCount());
        assertNull(DbFacade.getEntityById(Klass.class, 101));
        assertNull(DbFacade.getEntityById(Message.class, 4001));
        assertEquals(102, AccountManager.getCurrentAccountUser().classId);
    }

    @Test
    public void renameIsSavedTwiceAndAnEmptyNameIsRefused() throws Exception {
        ManageKlassActivity activity = manageClasses();
        SwipeListView list = activity.findViewById(R.id.slv_manage_classes);
        for (String name : new String[]{"一年级一班（新）", "一年级一班（再改）", ""}) {
            list.getAdapter().getView(1, null, list).findViewById(R.id.edit_klass).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.et_klass_name)).setText(name);
            dialog.findViewById(R.id.bt_save_modify).performClick();
            String shown = name.isEmpty() ? "一年级一班（再改）" : name;
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            waitFor(() -> rowText(list.getAdapter(), 1, R.id.tv_data).equals(shown));
            assertEquals(shown, className(101));
            assertEquals(name.isEmpty() ? "网络错误，请稍后重试" : "修改成功", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void classRowManagesItsMembers() throws Exception {
        ManageKlassActivity manage = manageClasses();
        SwipeListView classList = manage.findViewById(R.id.slv_manage_classes);
        classList.performItemClick(null, 1, 1);
        Intent start = shadowOf(manage).getNextStartedActivity();
        assertEquals(101L, start.getLongExtra("classId", 0));
        ManagerStudents activity = Robolectric.buildActivity(ManagerStudents.class, start).setup().get();
        ListView list = activity.findViewById(R.id.slv_manage_classes);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("老师", rowText(list.getAdapter(), 0, R.id.tv_data));
        assertEquals("王老师", rowText(list.getAdapter(), 1, R.id.tv_data));
        assertEquals("学生", rowText(list.getAdapter(), 4, R.id.tv_data));

        list.getAdapter().getView(5, null, list).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save_modify).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(1, server("/api/classes/101/members").getJSONArray("students").length());

        // A parent invite is shared, then the members are loaded again.
        new UpdateStudentRequest(5002, "小红红", null).executeSync();
        activity.findViewById(R.id.bt_add_student).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/invite/parent?classId=101"));
        waitFor(() -> rowText(list.getAdapter(), 5, R.id.tv_data).equals("小红红"));

        ready(activity);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void peopleOfAClassShowWithAvatarsAndOpenTheirProfile() throws Exception {
        Klass klass = new Klass();
        klass._id = 101;
        klass.name = "一年级一班";
        PeopleInKlassActivity activity = Robolectric.buildActivity(PeopleInKlassActivity.class,
                new Intent(app, PeopleInKlassActivity.class).putExtra("Klass", klass)).setup().get();
        ListView list = activity.findViewById(R.id.lv_people_in_klass);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        ImageView avatar = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_avatar);
        waitFor(() -> avatar.getDrawable() != null);

        list.performItemClick(null, 3, 3);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        ClassProfileActivity profileActivity = Robolectric.buildActivity(ClassProfileActivity.class, profile).setup().get();
        assertEquals(rowText(list.getAdapter(), 3, R.id.tv_class_name),
                ((TextView) profileActivity.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("一年级一班", ((TextView) profileActivity.findViewById(R.id.tv_profile_klass)).getText().toString());
    }

    @Test
    public void editingStudentListOpensTheRenameThatIsSaved() throws Exception {
        CreateKlassActivity host = Robolectric.buildActivity(CreateKlassActivity.class).setup().get();
        StudentListAdapter adapter = new StudentListAdapter(host);
        Student student = new Student();
        student._id = 5001;
        student.name = "小明";
        adapter.setItems(Collections.singletonList(student));
        adapter.setEditing(true);
        adapter.getView(0, null, new ListView(host)).performClick();

        UpdateStudentActivity activity = Robolectric.buildActivity(UpdateStudentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextView) activity.findViewById(R.id.et_student_name)).setText("小明明");
        ready(activity);
        waitFor(activity::isFinishing);
        assertEquals("小明明", server("/api/classes/101/members").getJSONArray("students").getJSONObject(0).getString("name"));
    }
}
