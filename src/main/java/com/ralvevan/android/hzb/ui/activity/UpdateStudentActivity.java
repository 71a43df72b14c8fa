/*
 * Edits a student's name. onCreate prefills the editor from the stored Student. onReady checks the
 * trimmed name and sends UpdateStudentRequest with a loading dialog, and updateCallback closes
 * that dialog. On success the returned student is stored locally, a toast is shown, RESULT_OK is
 * set and the screen finishes; on failure the screen stays open for another try.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.request.UpdateStudentRequest;

/**
 * Renames the student given by x.student-id; the title's right button saves the name on the
 * server.
 */
public class UpdateStudentActivity extends BaseActivity {

    private long studentId;
    private EditText nameEditor;

    private SimpleCallback<Student> updateCallback = new SimpleCallback<Student>() {
        @Override
        public void onSuccess(Student student) {
            closeProgress();
            // A null student still counts as success and finishes the screen, but nothing is
            // written locally.
            if (student != null) {
                DbFacade.insertOrUpdate(student);
            }
            showToast("修改成功", Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(int code, ApiException exception, String msg) {
            closeProgress();
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_update_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentId = getIntent().getLongExtra("hzb.activity.extra.student-id", -1);
        setTitleText("修改学生姓名");
        titleBar.setRightText("保存");

        nameEditor = (EditText) findViewById(R.id.et_student_name);
        // A missing extra gives -1. With no stored student, the editor starts empty.
        Student student = DbFacade.getEntityById(Student.class, studentId);
        if (student != null) {
            nameEditor.setText(student.name);
        }
    }

    @Override
    protected void onReady() {
        // Spaces alone trim to an empty string, so a name of only spaces shows the toast and sends
        // no request.
        String name = nameEditor.getText().toString().trim();
        if (name.length() == 0) {
            showToast("请输入学生姓名", Toast.LENGTH_SHORT);
            return;
        }
        new UpdateStudentRequest(studentId, name, updateCallback).execute();
        showLoadingDialog(R.string.common_process_saving, null, false);
    }
}
