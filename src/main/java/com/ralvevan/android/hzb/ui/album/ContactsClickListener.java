package com.ralvevan.android.hzb.ui.album;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.ui.activity.HomeActivity;

/**
 * Switches the home screen to its contact tab.
 */
class ContactsClickListener implements View.OnClickListener {

  final MeFragment fragment;

  ContactsClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    FragmentTabHost tabHost = (FragmentTabHost) fragment.getActivity().findViewById(R.id.home_bottom_tab);
    tabHost.setCurrentTab(HomeActivity.TAB_CONTACT);
  }

}
