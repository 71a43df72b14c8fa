/*
 * Base class for a tabbed main screen: a title bar with a TabStrip as its center view, over a
 * ViewPager whose pages, titles and count come from abstract methods that subclasses implement. A
 * target tab name can arrive in the fragment arguments or through setCurrentTab. Either way, the
 * tab switch is deferred through SetCurrentItemRunnable on the app's main handler.
 * showKlassListDialog turns class entities into list items and opens the host BaseActivity's list
 * dialog.
 */
package com.ralvevan.android.hzb.ui.album;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Klass;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.widget.TabStrip;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public abstract class MainTabFragment extends BaseFragment {
    public static final String
        TYPE_TREND = "trend",
        TYPE_QUEST_ANSWER = "quest-ans",
        TYPE_COMPLETE = "compl";

    protected TitleBar titleBar;
    protected TabStrip tabStrip;
    protected ViewPager viewPager;
    protected FragmentPagerAdapter pagerAdapter;

    /**
     * Name of the tab to switch to, set from the arguments or by setCurrentTab, and applied later
     * by the posted runnable.
     */
    protected String targetTab;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        // The tab strip is built in code instead of taken from the layout, then installed as the
        // title bar's center view.
        tabStrip = new TabStrip(getActivity());
        titleBar.setCenterView(tabStrip);
        titleBar.setRightImageResource(R.drawable.edit);
        titleBar.setTitleBarOnClickListener(new TitleBarClickListener(this));

        tabStrip.setCustomTabView(
                R.layout.view_main_fragment_tab,
                R.id.main_fragment_tab_label,
                R.id.unread
                );

        viewPager = (ViewPager) view.findViewById(R.id.fragment_main_pager);
        // Uses the child fragment manager, so the page fragments are nested under this fragment
        // rather than the activity.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        // A transparent indicator color hides the selection bar under the active tab.
        tabStrip.setSelectedIndicatorColors(Color.TRANSPARENT);

        Bundle args = getArguments();
        if (args != null) {
            targetTab = args.getString("hzb.activity.main-frag.extra.target-tab");
            if (targetTab != null) {
                setCurrentTab(targetTab);
            }
        }

        return view;
    }


    /**
     * Builds ClassListItems from the entities, with _id narrowed to int, and shows them in the
     * BaseActivity list dialog; the host activity must therefore be a BaseActivity.
     */
    void showKlassListDialog(List<Klass> klassList) {
        List<ClassListItem> klassListItems = new ArrayList<ClassListItem>();
        for (int i = 0; i < klassList.size(); i++) {
            ClassListItem item = new ClassListItem((int) klassList.get(i)._id, klassList.get(i).name);
            klassListItems.add(item);
        }

        // Drops entries whose name is null or empty; i-- rechecks the index after removal.
        // Example: names A, "", "", B leave A, B. The click listener gets this same filtered list,
        // so dialog positions match list indices.
        for (int i = 0; i < klassListItems.size(); i++) {
            if (TextUtils.isEmpty(klassListItems.get(i).name)) {
                klassListItems.remove(i);
                i--;
            }
        }

        ((BaseActivity) getActivity()).showListDialog(klassListItems, new ClassItemClickListener(this, klassListItems));
    }

    protected abstract int getTabIndex(String tabName);

    protected abstract Fragment createFragment(int position);
    protected abstract CharSequence getTabTitle(int position);
    protected abstract int getTabCount();

    /**
     * Stores the name and, if it is not null, runs SetCurrentItemRunnable after a 500 ms delay
     * rather than at once; a null name clears the target and posts nothing.
     */
    public void setCurrentTab(String tabName) {
        this.targetTab = tabName;
        if (targetTab != null) {
            Hzb.mainHandler.postDelayed(new SetCurrentItemRunnable(this), 500);
        }
    }

    public static MainTabFragment createMainFragment(int type) {
        return new MainFragment();
    }

    public static Class<? extends MainTabFragment> getMainFragmentClass() {
        return MainFragment.class;
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }
}
