/*
 * Opens ProfileActivity for the signed-in account, passing the account id from AccountManager
 * under the user-id extra key.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.ui.activity.ProfileActivity;

class ProfileClickListener implements View.OnClickListener {

  final MeFragment fragment;

  ProfileClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
    // Read at click time, so it follows the account that is current when the tap happens.
    intent.putExtra("hzb.activity.extra.user-id", AccountManager.getCurrentAccountId());
    fragment.startActivity(intent);
  }

}
