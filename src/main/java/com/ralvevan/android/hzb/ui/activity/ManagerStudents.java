/*
 * Shows a class's teachers and students loaded by ClassMembersTask, either as a member list or,
 * when not opened from class management, as a strip of student avatars with the list hidden. Both
 * lists begin with a placeholder header row at index 0 that every load keeps. Each result replaces
 * the rows after the header, with the admin and the student admins first in the teacher list. The
 * add buttons send invites, and a successful parent invite reloads the members. A static field
 * points at the screen while it lives.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.entity.Teacher;
import com.ralvevan.android.hzb.entity.TeachersAndStudents;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.task.ClassMembersTask;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.MemberListAdapter;
import com.ralvevan.android.hzb.ui.adapter.StudentHeaderAdapter;
import com.ralvevan.android.hzb.util.CommonUtils;
import com.ralvevan.android.hzb.util.InviteUtils;
import com.linearlistview.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此activity是管理班级里面的成员的页面（老师、学生）
 */
public class ManagerStudents extends BaseActivity implements View.OnClickListener {

    /**
     * Same string as ManageKlassActivity.IS_FROM_MANAGE_KLASS. A missing extra reads false and
     * gives the avatar-strip layout.
     */
    private static final String IS_FROM_MANAGE_KLASS = "isFromManageKlass";
    private long klassId;
    List<Teacher> teachers = new ArrayList<Teacher>();
    List<Student> students = new ArrayList<Student>();
    //学生列表头像元素
    List<Integer> memberIds = new ArrayList<Integer>();
    /**
     * Points at the most recent ManagerStudents whose layout id was requested, until it is destroyed.
     */
    public static ManagerStudents instance = null;
    private Klass klass;
    private User currentUser;
    int page = 1;
    //班级成员列表页面的swipeListView
    SwipeListView swipeListView;
    //班级成员列表页面顶部的GridView对应的adapter,用来显示班级中现有的学生的头像
    StudentHeaderAdapter memberAdapter;
    //班级成员列表的adapter，老师在前，学生在后
    MemberListAdapter memberListAdapter;
    //加载班级成员列表数据的异步任务
    ClassMembersTask membersTask;
    /**
     * Only the parent invite passes this callback, so a finished teacher invite does not reload
     * the members.
     */
    private InviteCallback inviteCallback = new InviteCallback() {
        @Override
        public void successInvite() {
            page = 1;
            loadMembers();
        }
    };

    //加载班级成员列表数据的回调
    private SimpleCallback<TeachersAndStudents> membersCallback = new SimpleCallback<TeachersAndStudents>() {
        public void onFailure(int code, ApiException exception, String msg) {
            CommonUtils.showToastHttpFailed(ManagerStudents.this);
            // The header rows at index 0 stay.
            teachers.subList(1, teachers.size()).clear();
            students.subList(1, students.size()).clear();
            // The avatar strip is emptied too, so a failed load leaves no stale students on
            // screen.
            memberIds.clear();
            memberAdapter.notifyDataSetChanged();
            memberListAdapter.notifyDataSetChanged();
        }

        public void onSuccess(TeachersAndStudents result) {
            // An incomplete result changes nothing: the lists keep what the last load put in them.
            if (result == null || result.admin == null || result.teachers == null || result.students == null) {
                return;
            }
            teachers.subList(1, teachers.size()).clear();
            students.subList(1, students.size()).clear();
            // The teacher list is ordered header, admin, then any student admins.
            teachers.add(result.admin);
            if (result.student_admin != null) {
                teachers.addAll(result.student_admin);
            }
            students.addAll(result.students);
            // The avatar strip numbers the students from 1.
            memberIds.clear();
            // Example: three students give memberIds [1, 2, 3], one entry per student.
            for (int i = 1; i <= result.students.size(); i++) {
                memberIds.add(i);
            }
            memberAdapter.notifyDataSetChanged();
            memberListAdapter.notifyDataSetChanged();
        }

        public void onTaskFinished(TeachersAndStudents result, ApiException exception) {
            membersTask = null;
        }
    };

    @Override
    protected int getLayoutResId() {
        ManagerStudents.instance = this;
        return R.layout.activity_manage_classes;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class id drives loading and invites. The serialized class supplies the title and the
        // class name used in invites.
        klassId = getIntent().getExtras().getLong("classId");
        klass = (Klass) getIntent().getExtras().getSerializable("class");
        boolean isFromManageKlass = getIntent().getExtras().getBoolean(IS_FROM_MANAGE_KLASS);
        swipeListView = (SwipeListView) findViewById(R.id.slv_manage_classes);
        LinearLayout addMemberLayout = (LinearLayout) findViewById(R.id.ll_add_teacher_student);
        Button addTeacherButton = (Button) findViewById(R.id.bt_add_teacher);
        Button addStudentButton = (Button) findViewById(R.id.bt_add_student);
        swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        /*SwipeListView上横向滚动的头像列表**/
        LinearListView headGridView = (LinearListView) findViewById(R.id.llv_manage_students_header);
        memberAdapter = new StudentHeaderAdapter(memberIds, this);
        addMemberLayout.setVisibility(View.VISIBLE);
        // When not opened from class management, the screen shows the avatar strip in place of the
        // member list.
        if (!isFromManageKlass) {
            headGridView.setVisibility(View.VISIBLE);
            headGridView.setAdapter(memberAdapter);
            swipeListView.setVisibility(View.GONE);
        }
        addTeacherButton.setOnClickListener(this);
        addStudentButton.setOnClickListener(this);
        currentUser = AccountManager.getCurrentAccountUser();
        titleBar.setCenterText(klass != null ? klass.name : "管理学生");
        // From class management the right image is removed. Otherwise the right side shows the 保存
        // text and the left image is removed.
        if (isFromManageKlass) {
            titleBar.setRightImageDrawable(null);
        } else {
            titleBar.setRightText("保存");
            titleBar.setLeftImageDrawable(null);
        }
        // Header entries with _id -1 head both lists ("老师", "学生"); loads keep them. They carry
        // this class id and the current time.
        Teacher teacher = new Teacher();
        teacher._id = -1L;
        teacher.classId = klassId;
        teacher.name = "老师";
        teacher.createAt = CommonUtils.createCalendarByMillis(System.currentTimeMillis());
        teachers.add(teacher);
        Student student = new Student();
        student._id = -1L;
        student.classId = klassId;
        student.name = "学生";
        student.createAt = CommonUtils.createCalendarByMillis(System.currentTimeMillis());
        students.add(student);
        memberListAdapter = new MemberListAdapter(this, teachers, students);
        swipeListView.setAdapter(memberListAdapter);
        loadMembers();

    }

    @Override
    protected void onReady() {
        // Leaves for HomeActivity and closes this screen.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced the field, so it is cleared only while it still
        // points at this one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 查看成员任务是否已启动
     */
    private boolean isLoadingMembers() {
        // While a task runs and has not been cancelled, loadMembers will not start another.
        return membersTask != null && !membersTask.isCancelled();
    }

    /**
     * 加载班级成员列表数据
     */
    private void loadMembers() {
        if (!isLoadingMembers()) {
            // Each task loads the members of klassId. membersTask is cleared in onTaskFinished so
            // the next call can start a new task.
            membersTask = new ClassMembersTask(membersCallback, klassId);
            membersTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_teacher:
                // Both invites use the current user's name and klass.name, so they rely on the
                // class extra given at launch.
                InviteUtils.inviteClassTeacher(ManagerStudents.this, klassId, currentUser.getName(), klass.name, null);
                break;
            case R.id.bt_add_student:
                InviteUtils.inviteParent(ManagerStudents.this, klassId, currentUser.getName(), klass.name, inviteCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Lets InviteUtils report a finished invite back to this screen.
     */
    public interface InviteCallback {
        void successInvite();
    }

}
