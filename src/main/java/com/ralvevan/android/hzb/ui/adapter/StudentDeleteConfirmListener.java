/*
 * Confirm button of the student delete dialog. It asks the adapter to delete the student by
 * classId and _id, then dismisses the dialog. startDeleteStudent ignores the request while another
 * delete is running.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;

class StudentDeleteConfirmListener implements View.OnClickListener {
    final StudentDeleteClickListener parent;
    final Dialog dialog;

    StudentDeleteConfirmListener(StudentDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        parent.adapter.startDeleteStudent(
                parent.student.classId, parent.student._id
        );
        dialog.dismiss();
    }
}
