/*
 * Moves the tab fragment's pager to the page index of its target tab when run.
 */
package com.ralvevan.android.hzb.ui.album;

class SetCurrentItemRunnable implements Runnable {

  final MainTabFragment fragment;

  SetCurrentItemRunnable(MainTabFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.viewPager.setCurrentItem(fragment.getTabIndex(fragment.targetTab));
  }

}
