/*
 * Completes a teacher delete started by MemberListAdapter.startDeleteTeacher. On success it
 * removes every teacher whose _id equals adapter.pendingId and refreshes the list. Removal goes
 * through the iterator, so the list can change during the walk. Success, failure and cancel all
 * set deleteTeacherTask to null, which lets isDeleting turn false.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.Teacher;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.RequestCallback;

import java.util.Iterator;

class RemoveTeacherCallback extends RequestCallback<Void> {
    final MemberListAdapter adapter;

    RemoveTeacherCallback(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Void nothing) {
        for (Iterator<Teacher> iterator = adapter.teachers.iterator(); iterator.hasNext(); ) {
            Teacher teacher = iterator.next();
            if (teacher._id == adapter.pendingId) {
                iterator.remove();
            }
        }

        adapter.notifyDataSetChanged();
        adapter.deleteTeacherTask = null;
    }

    @Override
    public void onFailure(int status, ApiException err, String message) {
        adapter.deleteTeacherTask = null;
    }

    @Override
    public void onCancelled(){
        adapter.deleteTeacherTask = null;
    }
}
