/*
 * Completes a student delete started by MemberListAdapter.startDeleteStudent. On success it
 * removes every student whose _id equals adapter.pendingId and refreshes the list. Removal goes
 * through the iterator, so the list can change during the walk. Success, failure and cancel all
 * set deleteStudentTask to null, which lets isDeleting turn false.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.Student;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.RequestCallback;

import java.util.Iterator;

class RemoveStudentCallback extends RequestCallback<Void> {
    final MemberListAdapter adapter;

    RemoveStudentCallback(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(Void nothing) {
        for (Iterator<Student> iterator = adapter.students.iterator(); iterator.hasNext(); ) {
            Student student = iterator.next();
            if (student._id == adapter.pendingId) {
                iterator.remove();
            }
        }

        adapter.notifyDataSetChanged();
        adapter.deleteStudentTask = null;
    }

    @Override
    public void onFailure(int status, ApiException err, String message) {
        adapter.deleteStudentTask = null;
    }

    @Override
    public void onCancelled(){
        adapter.deleteStudentTask = null;
    }
}
