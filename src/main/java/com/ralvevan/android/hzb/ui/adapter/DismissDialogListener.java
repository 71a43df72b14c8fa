/*
 * Click handler that dismisses the dialog it was built with and changes nothing else.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final KlassEditClickListener parent;
    final Dialog dialog;

    DismissDialogListener(KlassEditClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
