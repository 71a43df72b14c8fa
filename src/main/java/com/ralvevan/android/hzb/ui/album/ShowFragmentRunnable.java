/*
 * Holds one BaseFragment and checks its state only when run, not when posted.
 */
package com.ralvevan.android.hzb.ui.album;

/**
 * Posted by BaseFragment.onResume: runs the fragment's onShow if it is still resumed and showing
 * when the post runs.
 */
class ShowFragmentRunnable implements Runnable {

    final BaseFragment fragment;

    ShowFragmentRunnable(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both checks happen at run time, so a fragment paused or hidden between the post and the
        // run is skipped.
        if (fragment.isResumed() && fragment.isShowing()) {
            fragment.onShow();
        }
    }
}
