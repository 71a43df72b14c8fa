/*
 * Holds its HomeActivity and calls dispatchUnreadUpdatedEvent on it when run.
 */
package com.ralvevan.android.hzb.ui.activity;

/**
 * Posted by HomeActivity.onResume: shows the unread state the badge manager holds on the tabs and
 * the showing fragments.
 */
class ResumeRunnable implements Runnable {

    final HomeActivity activity;

    ResumeRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The task runs later than it was posted, so a finishing activity is skipped.
        if (!activity.isFinishing()) {
            activity.dispatchUnreadUpdatedEvent();
        }
    }
}
