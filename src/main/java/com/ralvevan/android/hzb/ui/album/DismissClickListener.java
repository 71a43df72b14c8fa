/*
 * Click handler for the guide dialog's button; it only dismisses the dialog it was created with.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

  final TitleBarClickListener parentListener;
  final Dialog dialog;

  DismissClickListener(TitleBarClickListener parentListener, Dialog dialog) {
    this.parentListener = parentListener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }

}
