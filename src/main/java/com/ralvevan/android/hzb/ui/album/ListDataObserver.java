/*
 * Calls MeFragment.updateEmptyState whenever the observed message adapter reports a data change.
 */
package com.ralvevan.android.hzb.ui.album;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {

  final MeFragment fragment;

  ListDataObserver(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onChanged() {
    fragment.updateEmptyState();
  }

}
