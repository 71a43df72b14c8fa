/*
 * Shows the ranking of the current account user as the content of a new Dialog on each click. The
 * RankingGraphView is built with the fragment's activity and fed with the icon loader of the
 * fragment's adapter.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Dialog;
import android.view.View;

import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.ui.widget.ranking.RankingGraphView;

/**
 * Shows the teacher ranking of the signed-in user, as the user request stored it, in a dialog.
 */
class CoinClickListener implements View.OnClickListener {

  final MeFragment fragment;

  CoinClickListener(MeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    RankingGraphView graph = new RankingGraphView(fragment.getActivity(), null);
    graph.bindRanking(fragment.adapter.getUserIconImageLoader(), AccountManager.getCurrentAccountUser());
    // A new dialog on every click; nothing keeps it, so each tap opens another.
    Dialog dialog = new Dialog(fragment.getActivity());
    dialog.setContentView(graph);
    dialog.show();
  }

}
