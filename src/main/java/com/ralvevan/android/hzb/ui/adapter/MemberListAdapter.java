/*
 * Shows teachers first and then students in one list by mapping a flat position onto two lists.
 * Positions below teachers.size() are teachers, and the rest are students offset by that size.
 * Each row's delete button opens a confirmation dialog through a per-row click listener. Its
 * confirm step calls startDeleteStudent or startDeleteTeacher. RemoveStudentCallback or
 * RemoveTeacherCallback then removes the entry whose id matches pendingId and refreshes the list.
 * Only one delete task runs at a time, and pendingId holds the single id shared by both kinds.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.entity.Teacher;
import com.ralvevan.android.hzb.task.DeleteStudentTask;
import com.ralvevan.android.hzb.task.DeleteTeacherTask;
import com.ralvevan.android.hzb.request.RequestCallback;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    Context context;
    List<Teacher> teachers;
    List<Student> students;

    private LayoutInflater inflater;

    public MemberListAdapter(Context context, List<Teacher> teachers, List<Student> students) {
        super();

        this.context = context;
        this.teachers = teachers;
        this.students = students;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Example: 2 teachers and 3 students give 5 rows.
        return teachers.size() + students.size();
    }

    @Override
    public Object getItem(int position) {
        return (position < teachers.size())
                ? teachers.get(position) : students.get(position - teachers.size());
    }

    @Override
    public long getItemId(int position) {
        // Returns the index within the entry's own list. With 2 teachers, position 3 (the second
        // student) gives 1, and so does position 1 (the second teacher).
        return (position < teachers.size()) ? position : position - teachers.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MemberViewHolder holder;
        // The row is inflated and its two text views cached in a tag holder only for a fresh row.
        // A recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_manager_students, parent, false);
            holder = new MemberViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_data);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);

        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // Position 0 and position teachers.size() are the first row of each list. They get the
        // primary colour and no delete button. With 2 teachers, rows 0 and 2 are styled this way.
        if (position == 0 || position == teachers.size()) {
            holder.deleteView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.appPrimary));

        } else {
            // Every other row sets visibility and colour again, because a recycled view may still
            // carry the first-row styling.
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.BLACK);
        }

        if (position < teachers.size()) {
            final Teacher teacher = teachers.get(position);
            holder.nameView.setText(teacher.name);
            // A new listener on each bind ties the button to the entity now shown at this
            // position.
            holder.deleteView.setOnClickListener(new TeacherDeleteClickListener(this, teacher));

        } else {
            final Student student = students.get(position - teachers.size());
            holder.nameView.setText(student.name);
            holder.deleteView.setOnClickListener(new StudentDeleteClickListener(this, student));
        }

        notifyDataSetChanged();
        return convertView;
    }



    static class MemberViewHolder {
        TextView nameView;
        TextView deleteView;
    }



    /**
     * These tasks are read by isDeleting and set back to null by RemoveStudentCallback and
     * RemoveTeacherCallback on success, failure or cancel.
     */
    DeleteStudentTask deleteStudentTask;
    DeleteTeacherTask deleteTeacherTask;
    long pendingId;

    private RequestCallback<Void> studentDeleteCallback = new RemoveStudentCallback(this);
    private RequestCallback<Void> teacherDeleteCallback = new RemoveTeacherCallback(this);

    final void startDeleteStudent(long klassId, long studentId) {
        // While any delete is running, a new request is ignored and not queued.
        if (!isDeleting()) {
            // pendingId is set before execute so that the callback can find which entry to remove.
            pendingId = studentId;
            deleteStudentTask = new DeleteStudentTask(studentId, klassId, studentDeleteCallback);
            deleteStudentTask.execute();
        }
    }

    final void startDeleteTeacher(long klassId, long teacherId) {
        if (!isDeleting()) {
            pendingId = teacherId;
            // The argument order differs from DeleteStudentTask: the callback comes first, then
            // klassId, then teacherId.
            deleteTeacherTask = new DeleteTeacherTask(teacherDeleteCallback, klassId, teacherId);
            deleteTeacherTask.execute();
        }
    }

    /**
     * True while a teacher or student delete task exists and has not been cancelled.
     */
    private boolean isDeleting() {
        return (deleteTeacherTask != null && !deleteTeacherTask.isCancelled())
                || (deleteStudentTask != null && !deleteStudentTask.isCancelled());
    }
}
