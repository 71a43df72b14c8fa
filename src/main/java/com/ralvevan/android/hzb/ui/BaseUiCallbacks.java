/*
 * Declares the dialog, toast, progress and sharing calls a screen offers, plus hooks for push and
 * unread events. The on... methods return whether they consumed an event, and the dispatch...
 * methods pass an event to showing fragments before calling them.
 */
package com.ralvevan.android.hzb.ui;

import android.support.annotation.StringRes;

import com.common.lib.task.CancelListener;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.util.InviteUtils;
import com.ralvevan.android.hzb.util.PushHelper;

/**
 * UI calls shared by BaseActivity and BaseFragment (the fragment passes them to its activity),
 * and the push and unread events they hand down to the showing fragments.
 */
public interface BaseUiCallbacks {

    /**
     * BaseActivity ignores the id and shows the exception's custom message as a long toast.
     */
    void handleException(int requestId, ApiException exception);

    void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled);

    void showProgressDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled);

    void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled, int visibilityDelay);

    void showProgressDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled, int visibilityDelay);

    void showLoadingDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled);

    void showLoadingDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled);

    /**
     * In BaseActivity the long form scales to a percentage (512 of 2048 shows 25), while the int
     * form sets the maximum to total and shows the raw value.
     */
    void updateProgress(long progress, long total);

    void updateProgress(int progress, int total);

    void closeProgress();

    void showToast(CharSequence text, int duration);

    void showInfoDialog(CharSequence title, CharSequence text, CharSequence positiveButton);

    int resolveAttribute(int resId);

    /**
     * Returns true when consumed. In BaseActivity the screen's own handler runs only if no showing
     * fragment consumed the push.
     */
    boolean onPushReceived(PushHelper.PushMessage message);

    boolean onUnreadUpdated();

    boolean dispatchPushReceivedEvent(PushHelper.PushMessage message);

    void share(String title, String text, String targetUrl, String imageUrl,
            InviteUtils.ShareData shareData);

    boolean dispatchUnreadUpdatedEvent();

    /**
     * In BaseActivity this is true between onResume and onPause, and only showing fragments
     * receive dispatched events.
     */
    boolean isShowing();
}
