/*
 * Opens ProfileActivity for the user shown in a ranking bar, passing that user's id as an intent
 * extra.
 */
package com.ralvevan.android.hzb.ui.widget.ranking;

import android.content.Intent;
import android.view.View;

import com.ralvevan.android.hzb.ui.activity.ProfileActivity;

class ProfileClickListener implements View.OnClickListener {

    final RankingBarView bar;

    ProfileClickListener(RankingBarView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        // user is set only by a successful bindRanking, so clicks before then do nothing.
        if (bar.user != null) {
            Intent intent = new Intent(bar.getContext(), ProfileActivity.class);
            intent.putExtra("hzb.activity.extra.user-id", bar.user._id);
            bar.getContext().startActivity(intent);
        }
    }
}
