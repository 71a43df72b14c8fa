/*
 * Reads ImageSelectActivity's adapter and list fields directly when run.
 */
package com.ralvevan.android.hzb.ui.activity;

/**
 * Scrolls ImageSelectActivity's selected list to its last image.
 */
class ScrollToEndTask implements Runnable {

    final ImageSelectActivity activity;

    ScrollToEndTask(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int count = activity.selectedAdapter.getItemCount();
        // An empty list is skipped, since there is no last position; with 4 images, the list
        // scrolls to position 3.
        if (count > 0) {
            activity.selectedList.smoothScrollToPosition(count - 1);
        }
    }
}
