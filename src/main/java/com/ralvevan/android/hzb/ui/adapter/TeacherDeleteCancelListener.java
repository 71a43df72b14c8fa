/*
 * Cancel button of the teacher delete confirmation. It only dismisses the dialog, so no delete
 * task starts.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;

class TeacherDeleteCancelListener implements View.OnClickListener {
    final TeacherDeleteClickListener parent;
    final Dialog dialog;

    TeacherDeleteCancelListener(TeacherDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
