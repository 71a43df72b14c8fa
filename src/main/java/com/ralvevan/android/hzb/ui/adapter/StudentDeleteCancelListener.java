/*
 * Cancel button of the student delete confirmation. It only dismisses the dialog, so no delete
 * task starts.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;

class StudentDeleteCancelListener implements View.OnClickListener {
    final StudentDeleteClickListener parent;
    final Dialog dialog;

    StudentDeleteCancelListener(StudentDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
