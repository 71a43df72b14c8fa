/*
 * Serves as a title bar listener whose onClick returns false whatever side is passed.
 */
package com.ralvevan.android.hzb.ui.album;

import com.ralvevan.android.hzb.ui.widget.TitleBar;

/**
 * The me tab's title bar names no action for its sides: every click is left unhandled.
 */
class MeTitleBarClickListener implements TitleBar.OnTitleBarClickListener {

  final MeFragment fragment;

  MeTitleBarClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onClick(TitleBar.TitleBarSide side) {
    return false;
  }

}
