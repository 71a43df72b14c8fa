/*
 * Supplies MainTabFragment with three pages. A position indexes TABS and TITLES in parallel, each
 * page is a MainPageFragment built for its TABS entry, and getTabIndex maps a name back to its
 * position.
 */
package com.ralvevan.android.hzb.ui.album;

import android.support.v4.app.Fragment;

/**
 * The main tab's pages: trends, answered questions and completed works, in that order.
 */
public class MainFragment extends MainTabFragment {

    /**
     * TABS and TITLES must keep the same length and order, since one position indexes both.
     */
    private static final String[] TABS = { TYPE_TREND, TYPE_QUEST_ANSWER, TYPE_COMPLETE };
    private static final String[] TITLES = { "动态", "问答", "作品" };

    /**
     * An unknown name selects the first page.
     */
    @Override
    protected int getTabIndex(String tabName) {
        // A linear search: for example TYPE_COMPLETE gives 2, and a null name gives 0 because
        // equals on a non-null constant returns false.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tabName)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected Fragment createFragment(int position) {
        return MainPageFragment.newInstance(TABS[position]);
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return TITLES[position];
    }

    @Override
    protected int getTabCount() {
        return TABS.length;
    }
}
