/*
 * Base fragment that turns the user-visible hint into onShow and onHide calls and forwards every
 * UI callback (errors, progress, toasts, dialogs, sharing, attribute lookup) to the hosting
 * BaseActivity. Push and unread events travel down the child fragment tree: each dispatch method
 * visits visible BaseFragment children first and then decides whether this fragment's own handler
 * runs. Subclasses override onShow, onHide, onPushReceived, onUnreadUpdated and onParentAttached
 * to react; the defaults here do nothing beyond the base calls and report events as unhandled.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.common.lib.task.CancelListener;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.ui.BaseUiCallbacks;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.util.InviteUtils;
import com.ralvevan.android.hzb.util.PushHelper;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.List;

public class BaseFragment extends Fragment implements ErrorCodes, BaseUiCallbacks {

  /**
   * Compile-time switch that gates the onParentAttached hook in onAttach and the posted show call
   * in onResume.
   */
  private static final boolean ENABLED = true;

  protected Context getHostContext() {
    return getActivity();
  }

  protected LayoutInflater createThemeInflater() {
    return ThemeUtils.getThemeLayoutInflater();
  }

  /**
   * Called from onAttach with the host activity and the parent fragment, which is null when this
   * fragment sits directly in the activity.
   */
  protected void onParentAttached(Activity activity, Fragment parentFragment) {}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (ENABLED) {
      onParentAttached(activity, getParentFragment());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.c.a.g.d.d("Fragment onCreate -- " + getClass().getSimpleName());
  }

  public void onShow() {
    com.c.a.g.d.d("Fragment onShow -- " + getClass().getSimpleName());
  }

  public void onHide() {
    com.c.a.g.d.d("Fragment onHide -- " + getClass().getSimpleName());
  }

  @Override
  public void onResume() {
    super.onResume();
    com.c.a.g.d.d("Fragment Resumed -- " + getClass().getSimpleName());
    if (ENABLED) {
      // The onShow call is posted to Hzb.mainHandler, so it runs after onResume returns, not inside
      // it. It is posted only when the user-visible hint is set.
      if (isShowing()) {
        Hzb.mainHandler.post(new ShowFragmentRunnable(this));
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    com.c.a.g.d.d("Fragment Started -- " + getClass().getSimpleName());
  }

  @Override
  public void onStop() {
    super.onStop();
    com.c.a.g.d.d("Fragment Stopped -- " + getClass().getSimpleName());
  }

  @Override
  public void onPause() {
    super.onPause();
    com.c.a.g.d.d("Fragment Paused -- " + getClass().getSimpleName());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    com.c.a.g.d.d("Fragment Destroyed -- " + getClass().getSimpleName());
  }

  /**
   * Every call fires onShow or onHide, so repeated calls with the same value fire the same hook
   * again.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      onShow();
    } else {
      onHide();
    }
  }

  /**
   * Visibility means only the user-visible hint, not whether the view is attached or resumed; the
   * hint defaults to true for fragments that never receive it.
   */
  @Override
  public boolean isShowing() {
    return getUserVisibleHint();
  }

  /**
   * A null activity, before attach or after detach, casts without error and yields null, so the
   * delegating methods below need the fragment attached; a host of another type raises
   * IllegalStateException instead.
   */
  public BaseActivity getBaseActivity() {
    FragmentActivity activity = getActivity();
    try {
      return (BaseActivity) activity;
    } catch (ClassCastException e) {
      throw new IllegalStateException("BaseFragment should be added to a BaseActivity!");
    }
  }

  /**
   * This and the following UI methods add no logic and pass straight to the host activity.
   */
  @Override
  public void handleException(int requestId, ApiException exception) {
    getBaseActivity().handleException(requestId, exception);
  }

  @Override
  public void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
      boolean dismissWhenCancelled) {
    getBaseActivity().showProgressDialog(messageId, cancelListener, dismissWhenCancelled);
  }

  @Override
  public void showProgressDialog(CharSequence message, CancelListener cancelListener,
      boolean dismissWhenCancelled) {
    getBaseActivity().showProgressDialog(message, cancelListener, dismissWhenCancelled);
  }

  @Override
  public void showProgressDialog(@StringRes int messageId, CancelListener cancelListener,
      boolean dismissWhenCancelled, int visibilityDelay) {
    getBaseActivity().showProgressDialog(messageId, cancelListener, dismissWhenCancelled,
            visibilityDelay);
  }

  @Override
  public void showProgressDialog(CharSequence message, CancelListener cancelListener,
      boolean dismissWhenCancelled, int visibilityDelay) {
    getBaseActivity().showProgressDialog(message, cancelListener, dismissWhenCancelled,
            visibilityDelay);
  }

  @Override
  public void showLoadingDialog(@StringRes int messageId, CancelListener cancelListener,
      boolean dismissWhenCancelled) {
    getBaseActivity().showLoadingDialog(messageId, cancelListener, dismissWhenCancelled);
  }

  @Override
  public void showLoadingDialog(CharSequence message, CancelListener cancelListener,
      boolean dismissWhenCancelled) {
    getBaseActivity().showLoadingDialog(message, cancelListener, dismissWhenCancelled);
  }

  @Override
  public void updateProgress(long progress, long total) {
    getBaseActivity().updateProgress(progress, total);
  }

  @Override
  public void updateProgress(int progress, int total) {
    getBaseActivity().updateProgress(progress, total);
  }

  @Override
  public void closeProgress() {
    getBaseActivity().closeProgress();
  }

  @Override
  public void showToast(CharSequence text, int duration) {
    getBaseActivity().showToast(text, duration);
  }

  @Override
  public void showInfoDialog(CharSequence title, CharSequence text, CharSequence positiveButton) {
    getBaseActivity().showInfoDialog(title, text, positiveButton);
  }

  @Override
  public int resolveAttribute(int resId) {
    return getBaseActivity().resolveAttribute(resId);
  }

  /**
   * Returning false makes dispatchPushReceivedEvent treat the event as unhandled; subclasses
   * return true once they act on it.
   */
  @Override
  public boolean onPushReceived(PushHelper.PushMessage message) {
    return false;
  }

  @Override
  public boolean onUnreadUpdated() {
    return false;
  }

  /**
   * Visible BaseFragment children are dispatched depth-first and their results ORed; this
   * fragment's own onPushReceived runs only when no child handled the message, whether or not this
   * fragment is showing. Example: two visible children returning false and true give true, and
   * onPushReceived here is skipped.
   */
  @Override
  public boolean dispatchPushReceivedEvent(PushHelper.PushMessage message) {
    List<Fragment> fragments = getChildFragmentManager().getFragments();
    boolean handled = false;
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof BaseFragment) {
          BaseFragment child = (BaseFragment) fragment;
          if (child.isShowing()) {
            handled |= child.dispatchPushReceivedEvent(message);
          }
        }
      }
    }
    if (!handled) {
      return onPushReceived(message);
    } else {
      return handled;
    }
  }

  @Override
  public void share(String title, String text, String targetUrl, String imageUrl,
      InviteUtils.ShareData shareData) {
    getBaseActivity().share(title, text, targetUrl, imageUrl, shareData);
  }

  /**
   * Children are dispatched first, but the result is chosen by this fragment's visibility: if
   * showing, onUnreadUpdated runs and its result replaces the children's; if hidden, the
   * children's ORed result is returned. Example: a showing parent with the default handler returns
   * false even when a child returned true.
   */
  @Override
  public boolean dispatchUnreadUpdatedEvent() {
    List<Fragment> fragments = getChildFragmentManager().getFragments();
    boolean handled = false;
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof BaseFragment) {
          BaseFragment child = (BaseFragment) fragment;
          if (child.isShowing()) {
            handled |= child.dispatchUnreadUpdatedEvent();
          }
        }
      }
    }
    if (isShowing()) {
      return onUnreadUpdated();
    } else {
      return handled;
    }
  }

  /**
   * A missing target activity is swallowed, so the call returns normally and no result arrives;
   * only debug builds show a long toast naming the component class or, with no component, the
   * intent's data string.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    try {
      super.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      if (Hzb.DEBUG) {
        String activityStr = intent.getComponent() != null ? intent.getComponent().getClassName() :
            intent.getDataString();
        showToast("Activity << " + activityStr + " >> Not Found!", Toast.LENGTH_LONG);
      }
    }
  }

}
