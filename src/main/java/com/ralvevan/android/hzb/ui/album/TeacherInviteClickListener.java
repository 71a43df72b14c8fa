/*
 * Reads the current account user on each click and passes its class id, name and class name to
 * InviteUtils.inviteClassTeacher, along with the fragment's BaseActivity and a null last argument.
 */
package com.ralvevan.android.hzb.ui.album;

import android.view.View;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.util.InviteUtils;

/**
 * Invites a teacher into the signed-in user's current class.
 */
class TeacherInviteClickListener implements View.OnClickListener {

  final MeFragment fragment;

  TeacherInviteClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Requires a signed-in user, since user is used without a null check.
    User user = AccountManager.getCurrentAccountUser();
    InviteUtils.inviteClassTeacher(fragment.getBaseActivity(), user.classId, user.getName(), user.className, null);
  }

}
