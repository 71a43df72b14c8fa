/*
 * Shows up to five RankingBarView bars for the current user's teacher ranking. It hides itself
 * when there is no ranking data. It passes one shared coin range to every bar so heights are
 * comparable, and hides the bars beyond the number of entries.
 */
package com.ralvevan.android.hzb.ui.widget.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.TeacherRanking;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankingGraphView extends RelativeLayout {

    private List<RankingBarView> bars;

    public RankingGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_ranking_graph, this, true);

        bars = new ArrayList<RankingBarView>();

        // The bars are taken in layout order, so list position i drives ranking_bar_(i+1).
        bars.add((RankingBarView)layout.findViewById(R.id.ranking_bar_1));
        bars.add((RankingBarView)layout.findViewById(R.id.ranking_bar_2));
        bars.add((RankingBarView)layout.findViewById(R.id.ranking_bar_3));
        bars.add((RankingBarView)layout.findViewById(R.id.ranking_bar_4));
        bars.add((RankingBarView)layout.findViewById(R.id.ranking_bar_5));
    }

    public void bindRanking(ImageLoader imageLoader, User curUser) {
        if (curUser.teacherRanking == null || curUser.teacherRanking.users.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }

        // The first entry is taken as the maximum and the last as the minimum. This makes bar
        // scaling correct only when users is sorted by coin in descending order. The range covers
        // the whole list, not just the bars shown.
        int maxCoin = curUser.teacherRanking.users.get(0).coin;
        int minCoin = curUser.teacherRanking.users.get(curUser.teacherRanking.users.size() - 1).coin;

        // With three entries, bars one to three are bound and bars four and five are hidden by the
        // second loop.
        int count = Math.min(curUser.teacherRanking.users.size(), bars.size());

        int i;
        for (i = 0; i < count; ++i) {
            TeacherRanking.Item item = curUser.teacherRanking.users.get(i);
            RankingBarView bar = bars.get(i);
            bar.setVisibility(View.VISIBLE);
            bar.bindRanking(imageLoader, curUser, item, maxCoin, minCoin);
        }
        for (; i < bars.size(); ++i) {
            RankingBarView bar = bars.get(i);
            bar.setVisibility(View.GONE);
        }

        this.setVisibility(View.VISIBLE);
    }
}
