/*
 * A View.OnClickListener holding the owning MeFragment; its onClick body is empty.
 */
package com.ralvevan.android.hzb.ui.album;

import android.view.View;

/**
 * The code names no screen for this shortcut, so a click does nothing.
 */
class ShoppingClickListener implements View.OnClickListener {

  final MeFragment fragment;

  ShoppingClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
  }

}
