/*
 * Holds the ImageSelectActivity given at construction and calls its finishWithSelection on each
 * click, whatever view was clicked.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.view.View;

/**
 * The confirm button of ImageSelectActivity: returns the selected images.
 */
class ConfirmClickListener implements View.OnClickListener {

    final ImageSelectActivity activity;

    ConfirmClickListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithSelection();
    }
}
