/*
 * Starts ManageKlassActivity from the fragment on each click, with no extras; the only state it
 * holds is the fragment.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.ui.activity.ManageKlassActivity;

class ManageClickListener implements View.OnClickListener {

  final MeFragment fragment;

  ManageClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.startActivity(new Intent(fragment.getActivity(), ManageKlassActivity.class));
  }

}
