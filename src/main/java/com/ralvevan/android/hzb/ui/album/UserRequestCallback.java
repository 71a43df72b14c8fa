/*
 * Receives the user info result for MeFragment, rebinding the profile with cash on success and
 * clearing the fragment's pending request field in every outcome so another can start.
 */
package com.ralvevan.android.hzb.ui.album;

import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.util.ChatBadgeManager;

class UserRequestCallback extends SimpleCallback<User> {

  final MeFragment fragment;

  UserRequestCallback(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(User user) {
    fragment.bindUserInfo(true);
    // Cleared only after bindUserInfo, which needs the pending amount to show the added cash.
    ChatBadgeManager.getInstance().clearCash();
    fragment.userRequest = null;
  }

  @Override
  public void onFailure(int requestId, ApiException exception, String message) {
    fragment.handleException(requestId, exception);
    fragment.userRequest = null;
  }

  @Override
  public void onCancelled() {
    fragment.userRequest = null;
  }

}
