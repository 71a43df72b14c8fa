/*
 * Binds a Student to a row that shows the name, plus an edit mark only while the list is editing.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.adapter.StudentListAdapter;

/**
 * A row of StudentListAdapter: the student's name, with an edit mark while editing.
 */
public class StudentItemView extends LinearLayout {

    private TextView nameView;
    private TextView editView;

    public StudentItemView(BaseActivity activity, StudentListAdapter adapter) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_student_item, this, true);
        nameView = (TextView) findViewById(R.id.student_item_name);
        editView = (TextView) findViewById(R.id.student_item_edit);
    }

    public void setStudentItem(Student student, boolean editing) {
        nameView.setText(student.name);
        // GONE lets the name use the full width when not editing.
        editView.setVisibility(editing ? View.VISIBLE : View.GONE);
    }
}
