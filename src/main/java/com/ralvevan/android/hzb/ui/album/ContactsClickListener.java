/*
 * Builds a Klass from the class id and class name on the current account user and starts
 * PeopleInKlassActivity with it under the extra key Klass.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.PeopleInKlassActivity;

/**
 * Opens the people of the signed-in user's current class.
 */
class ContactsClickListener implements View.OnClickListener {

  final MeFragment fragment;

  ContactsClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Precondition: a user is signed in, since user is dereferenced without a check.
    User user = AccountManager.getCurrentAccountUser();
    Klass klass = new Klass();
    klass._id = user.classId;
    klass.name = user.className;
    // putExtra only accepts a Klass that is Serializable or Parcelable, so Klass must stay one of
    // them.
    fragment.startActivity(new Intent(fragment.getActivity(), PeopleInKlassActivity.class).putExtra("Klass", klass));
  }

}
