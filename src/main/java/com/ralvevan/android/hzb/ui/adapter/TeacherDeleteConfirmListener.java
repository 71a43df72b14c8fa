/*
 * Confirm button of the teacher delete dialog. It asks the adapter to delete the teacher by
 * classId and _id, then dismisses the dialog. startDeleteTeacher ignores the request while another
 * delete is running.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;

class TeacherDeleteConfirmListener implements View.OnClickListener {
    final TeacherDeleteClickListener parent;
    final Dialog dialog;

    TeacherDeleteConfirmListener(TeacherDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        parent.adapter.startDeleteTeacher(
                parent.teacher.classId, parent.teacher._id
        );
        dialog.dismiss();
    }
}
