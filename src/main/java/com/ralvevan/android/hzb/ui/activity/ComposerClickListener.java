/*
 * Forwards every click on its view to onPublishButtonClick of the HomeActivity given at
 * construction; the clicked view is ignored.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.view.View;

class ComposerClickListener implements View.OnClickListener {

    final HomeActivity activity;

    ComposerClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPublishButtonClick();
    }
}
