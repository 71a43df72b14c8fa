/*
 * When the added-cash fade animation ends, hides the added-cash label and writes the current
 * account user's full cash, to two decimals, into the cash view. Start and repeat events are
 * ignored.
 */
package com.ralvevan.android.hzb.ui.album;

import android.view.View;
import android.view.animation.Animation;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.User;

class AnimationEndListener implements Animation.AnimationListener {

  final MeFragment fragment;

  AnimationEndListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    fragment.addedCashView.setVisibility(View.GONE);
    User user = AccountManager.getCurrentAccountUser();
    fragment.cashView.setText(String.format("￥%.2f", user.cash));
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

}
