/*
 * Lists Student rows whose look and click behaviour depend on an editing flag. setEditing stores
 * the flag and notifies the adapter, so every bound row is refilled through setStudentItem with
 * the new value. While editing, a tap opens UpdateStudentActivity with the student's _id;
 * otherwise the tap opens nothing.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.UpdateStudentActivity;
import com.ralvevan.android.hzb.ui.widget.StudentItemView;

public class StudentListAdapter extends ItemListAdapter<Student> {

    /**
     * False until setEditing(true) is called, so taps open nothing at first.
     */
    private boolean editing;

    public StudentListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    protected boolean onItemClick(int viewType, Student item, int position, View view) {
        if (editing) {
            Intent intent = new Intent(activity.getBaseContext(), UpdateStudentActivity.class);
            intent.putExtra("hzb.activity.extra.student-id", item._id);
            activity.startActivity(intent);
        }
        // Returns true in both modes, including when no screen is opened.
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new StudentItemHolder(viewType);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Without this refresh, rows already on screen would keep showing the old mode until they
        // are rebound.
        notifyDataSetChanged();
    }

    private class StudentItemHolder extends ItemHolder {

        StudentItemView itemView;

        protected StudentItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        @NonNull
        public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            itemView = new StudentItemView(getContextActivity(), StudentListAdapter.this);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull Student item) {
            itemView.setStudentItem(item, editing);
        }
    }

}
