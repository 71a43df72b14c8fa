/*
 * Starts GrowPhotoActivity from the fragment on each click; the intent names only the activity and
 * carries no extras.
 */
package com.ralvevan.android.hzb.ui.album;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.ui.activity.GrowPhotoActivity;

/**
 * Opens the growth album of the current class.
 */
class PhotoFolderClickListener implements View.OnClickListener {

  final MeFragment fragment;

  PhotoFolderClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.startActivity(new Intent(fragment.getActivity(), GrowPhotoActivity.class));
  }

}
