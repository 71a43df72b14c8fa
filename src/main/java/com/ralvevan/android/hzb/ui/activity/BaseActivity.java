/*
 * Keeps at most one progress dialog per screen, held in progressDialog, with showProgressRunnable
 * marking a delayed show that closeProgress can still call off. Both receivers are registered in
 * onResume and removed in onPause, so events arrive only while the screen is resumed and
 * registrations stay balanced. Image picking starts ImageSelectActivity with one fixed request
 * code and returns the chosen list through onImageChosen. Push and unread events reach showing
 * fragments first and then the screen's own handlers, under different rules for each.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.common.lib.task.CancelListener;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.ui.BaseUiCallbacks;
import com.ralvevan.android.hzb.ui.album.BaseFragment;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.dialog.list.ListItemClickListener;
import com.ralvevan.android.hzb.ui.widget.TitleBar;
import com.ralvevan.android.hzb.util.InviteUtils;
import com.ralvevan.android.hzb.util.PushHelper;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate sets the layout of getLayoutResId() and wires the title bar
 * (R.id.title_bar, if the layout has one): left calls goBack(), right calls onReady(). While the
 * screen is resumed, pushes (PushHelper.ACTION_PUSH) and unread updates (ACTION_UNREAD_UPDATED)
 * are handed to it and to its showing fragments.
 */
public abstract class BaseActivity extends FragmentActivity implements BaseUiCallbacks, ErrorCodes {

    /**
     * Local broadcast (LocalBroadcastManager) sent after the unread counts changed.
     */
    public static final String ACTION_UNREAD_UPDATED = "hzb.action.unread-updated";

    /**
     * Lets onActivityResult tell picker results apart; any other code goes on to super.
     */
    private static final int REQUEST_CODE_PICK_IMAGES = 1001;

    /**
     * Null before onCreate and for layouts without R.id.title_bar; setTitleText checks for this.
     */
    protected TitleBar titleBar;
    protected int maxImageCount = 9;

    /**
     * The one dialog opened by openProgressDialog, or null; closeProgress clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null only between postDelayed and either its run or closeProgress.
     */
    private Runnable showProgressRunnable;
    /**
     * True from onResume until onPause.
     */
    private boolean showing;

    /**
     * Reads the push from PushHelper.EXTRA_PUSH. An intent without it yields null, which
     * handlePushEvent ignores.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePushEvent((PushHelper.PushMessage) intent.getSerializableExtra(PushHelper.EXTRA_PUSH));
        }
    };

    /**
     * The intent's contents are not read; any broadcast triggers a full dispatch.
     */
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchUnreadUpdatedEvent();
        }
    };

    /**
     * Read once in onCreate, after onPreCreate.
     */
    protected abstract int getLayoutResId();

    /**
     * Runs in onCreate before the layout is set.
     */
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * The title bar's right button.
     */
    protected void onReady() {
    }

    /**
     * The title bar's left button.
     */
    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPreCreate runs after the platform's onCreate but before setContentView, so no views of
        // the layout exist yet.
        onPreCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Looked up after the layout is set, since findViewById searches that layout.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setTitleBarOnClickListener(new TitleBar.OnTitleBarClickListener() {
                @Override
                public boolean onClick(TitleBar.TitleBarSide side) {
                    if (side == TitleBar.TitleBarSide.LEFT) {
                        goBack();
                    } else if (side == TitleBar.TitleBarSide.RIGHT) {
                        onReady();
                    }
                    // Every click is reported as handled, the center one included.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before registering, so isShowing is already true if a broadcast arrives at once.
        showing = true;
        IntentFilter pushFilter = new IntentFilter(PushHelper.ACTION_PUSH);
        // The export flag exists from API 33, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out. Older versions register without it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, pushFilter);
        }
        // Unread updates come through LocalBroadcastManager, so only this app's process can send
        // them.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver,
                new IntentFilter(ACTION_UNREAD_UPDATED));
    }

    @Override
    protected void onPause() {
        // Each registration made in onResume is removed here. unregisterReceiver throws for a
        // receiver that is not registered, so the two must stay paired.
        super.onPause();
        showing = false;
        unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
    }

    public void setTitleText(CharSequence text) {
        if (titleBar != null) {
            // Converted to a plain String, so spans are lost; null passes through.
            titleBar.setCenterText(text == null ? null : text.toString());
        }
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    public void showToast(@StringRes int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    @Override
    public void showLoadingDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled) {
        showLoadingDialog(getString(messageId), cancelListener, dismissWhenCancelled);
    }

    @Override
    public void showLoadingDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled) {
        // Spinner style with no delay, so the dialog shows at once.
        openProgressDialog(ProgressDialog.STYLE_SPINNER, message, cancelListener, dismissWhenCancelled, 0);
    }

    @Override
    public void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled) {
        // Progress dialogs default to no delay and use the horizontal bar style.
        showProgressDialog(getString(messageId), cancelListener, dismissWhenCancelled, 0);
    }

    @Override
    public void showProgressDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled) {
        showProgressDialog(message, cancelListener, dismissWhenCancelled, 0);
    }

    @Override
    public void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
            boolean dismissWhenCancelled, int visibilityDelay) {
        showProgressDialog(getString(messageId), cancelListener, dismissWhenCancelled, visibilityDelay);
    }

    @Override
    public void showProgressDialog(CharSequence message, CancelListener cancelListener,
            boolean dismissWhenCancelled, int visibilityDelay) {
        openProgressDialog(ProgressDialog.STYLE_HORIZONTAL, message, cancelListener, dismissWhenCancelled,
                visibilityDelay);
    }

    /**
     * One dialog at a time: a new one replaces the open one. The user may cancel it when a
     * CancelListener is given (its cancel() runs) or dismissWhenCancelled is set. With a
     * visibilityDelay (ms) it shows only if closeProgress has not run by then.
     */
    private void openProgressDialog(int style, CharSequence message, final CancelListener cancelListener,
            boolean dismissWhenCancelled, int visibilityDelay) {
        // Closing first cancels any pending delayed show and dismisses the current dialog, so two
        // dialogs never exist together.
        closeProgress();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(style);
        dialog.setMessage(message);
        // Only the horizontal style is determinate, with a range of 0 to 100 to match the
        // percentage in updateProgress(long, long).
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            dialog.setIndeterminate(false);
            dialog.setMax(100);
        }
        // For example, with no listener and dismissWhenCancelled false, the back key does nothing.
        dialog.setCancelable(cancelListener != null || dismissWhenCancelled);
        // A touch outside never cancels, whatever the other settings.
        dialog.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            // The listener runs only when the dialog is cancelled. closeProgress uses dismiss,
            // which does not trigger it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelListener.cancel();
                }
            });
        }
        // Stored before being shown, so closeProgress can reach a dialog still waiting for its
        // delay.
        progressDialog = dialog;

        // Example: with a delay of 500, a closeProgress within 500 ms means the dialog never
        // appears.
        if (visibilityDelay > 0) {
            showProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before showing, so a later closeProgress does not try to remove a
                    // runnable that has already run.
                    showProgressRunnable = null;
                    dialog.show();
                }
            };
            Hzb.mainHandler.postDelayed(showProgressRunnable, visibilityDelay);
        } else {
            dialog.show();
        }
    }

    @Override
    public void updateProgress(long progress, long total) {
        // A zero or negative total is skipped to avoid dividing by zero. The product is computed
        // in long to avoid overflow: 512 of 2048 gives 51200 / 2048 = 25.
        if (progressDialog != null && total > 0) {
            // Sets the range back to 100 in case the int form changed it.
            progressDialog.setMax(100);
            progressDialog.setProgress((int) (progress * 100 / total));
        }
    }

    @Override
    public void updateProgress(int progress, int total) {
        if (progressDialog != null) {
            // The range becomes total itself: 3 of 9 shows a bar three ninths full.
            progressDialog.setMax(total);
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void closeProgress() {
        // With nothing open or pending, both checks fail and nothing happens.
        if (showProgressRunnable != null) {
            Hzb.mainHandler.removeCallbacks(showProgressRunnable);
            showProgressRunnable = null;
        }
        if (progressDialog != null) {
            // A delayed dialog that never appeared is simply dropped without a dismiss.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Shows the exception's message.
     */
    @Override
    public void handleException(int code, ApiException exception) {
        // The code is not used; every exception ends in the same long toast.
        showToast(exception.getCustomMessage(), Toast.LENGTH_LONG);
    }

    /**
     * A list of the items' names; a tap hands the item's id to the listener.
     */
    public void showListDialog(final List<? extends ClassListItem> items,
            final ListItemClickListener listener) {
        // The names array follows the items list index for index.
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, mapped back to that item's id.
                        listener.onListItemClicked(items.get(which).id);
                    }
                })
                .show();
    }

    @Override
    public void showInfoDialog(CharSequence title, CharSequence text, CharSequence positiveButton) {
        // With no click listener, the button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(positiveButton, null)
                .show();
    }

    /**
     * A dialog with ok and cancel buttons (and the custom view, if given) whose clicks go to the
     * operation.
     */
    public void showInfoDialog(String title, String message, String ok, String cancel,
            View customView, final IDialogOperation operation) {
        // The ok and cancel clicks both go to operation, so it must not be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operation.onPositiveClick();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operation.onNegativeClick();
                    }
                });
        // A custom view is added below the message rather than replacing it.
        if (customView != null) {
            builder.setView(customView);
        }
        builder.show();
    }

    /**
     * The resource id a theme attribute of this screen points at.
     */
    @Override
    public int resolveAttribute(int attr) {
        return ThemeUtils.resolveAttribute(this, attr);
    }

    /**
     * Opens the image picker with the current images selected; the choice comes to onImageChosen.
     */
    public void pickImage(ArrayList<String> currentImages) {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        // The current selection goes under the same extra key the result is read back from in
        // onActivityResult.
        intent.putStringArrayListExtra("hzb.activity.extra.image-list", currentImages);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGES);
    }

    /**
     * Opens the image picker; with max 1 a tap on an image chooses it. The choice comes to
     * onImageChosen.
     */
    public void showImagePickerDialog(int max) {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        // Only whether max equals 1 reaches the picker: 1 sends true and 9 sends false.
        intent.putExtra("hzb.activity.extra.flag", max == 1);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGES);
    }

    /**
     * Does nothing by default; screens that pick images override it.
     */
    public void onImageChosen(List<LocalImage> images) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGES) {
            // A cancelled picker calls nothing. RESULT_OK is expected to carry the image list in
            // data.
            if (resultCode == RESULT_OK) {
                onImageChosen(LocalImage.parseImageStrings(
                        data.getStringArrayListExtra("hzb.activity.extra.image-list")));
            }
        } else {
            // Other request codes go to FragmentActivity, which forwards fragments' results to
            // them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void finishThisPage() {
        // The dialog is closed before finishing so it is not left on a closing window.
        closeProgress();
        finish();
    }

    /**
     * Stands in for the sharing SDK, which is not present: a plain send chooser with the text and
     * the url.
     */
    @Override
    public void share(String title, String text, String targetUrl, String imageUrl,
            InviteUtils.ShareData shareData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // For example, text "Hi" with a url gives "Hi", a newline, then the url; an empty url
        // sends the text alone.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(targetUrl) ? text : text + "\n" + targetUrl);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Hands a push to this screen and its showing fragments; a null push does nothing.
     */
    public void handlePushEvent(PushHelper.PushMessage message) {
        // Pushes come from pushReceiver, whose extra may be missing.
        if (message != null) {
            dispatchPushReceivedEvent(message);
        }
    }

    @Override
    public boolean onPushReceived(PushHelper.PushMessage message) {
        // Returns false by default; screens return true when they consume the push.
        return false;
    }

    @Override
    public boolean onUnreadUpdated() {
        // Returns false by default; screens override it to refresh their counts.
        return false;
    }

    /**
     * Every showing BaseFragment gets the push; this screen's onPushReceived runs only if none
     * handled it.
     */
    @Override
    public boolean dispatchPushReceivedEvent(PushHelper.PushMessage message) {
        // The |= does not short-circuit, so every showing fragment gets the push even after one
        // has handled it. If the first of two returns true, the second still runs and the screen's
        // handler does not.
        boolean handled = false;
        for (BaseFragment fragment : getShowingFragments()) {
            handled |= fragment.dispatchPushReceivedEvent(message);
        }
        if (!handled) {
            return onPushReceived(message);
        }
        return handled;
    }

    /**
     * Every showing BaseFragment gets the event, then this screen's onUnreadUpdated.
     */
    @Override
    public boolean dispatchUnreadUpdatedEvent() {
        // Unlike pushes, the screen's onUnreadUpdated always runs, because it is evaluated first
        // in the return expression.
        boolean handled = false;
        for (BaseFragment fragment : getShowingFragments()) {
            handled |= fragment.dispatchUnreadUpdatedEvent();
        }
        return onUnreadUpdated() || handled;
    }

    /**
     * Builds a new list on each call, so fragments changing during dispatch do not affect the
     * loop.
     */
    private List<BaseFragment> getShowingFragments() {
        List<BaseFragment> result = new ArrayList<BaseFragment>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // A null entry in the fragment list fails instanceof and is skipped along with
            // non-BaseFragment fragments.
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isShowing()) {
                result.add((BaseFragment) fragment);
            }
        }
        return result;
    }

    /**
     * True while the screen is resumed.
     */
    @Override
    public boolean isShowing() {
        return showing;
    }
}
