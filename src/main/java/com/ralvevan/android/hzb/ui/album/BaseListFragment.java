/*
 * Builds a pull-to-refresh list screen out of subclass hooks. onCreateView inflates the subclass
 * layout, finds the list and registers this fragment as its refresh listener. It then adds the
 * header views and installs the adapter, and onViewCreated starts a forward load. Subclasses
 * answer pulls through loadTrends and call onLoadFinished when a load ends, which clears the
 * running request through resetTrendRequest and stops the refresh indicator.
 */
package com.ralvevan.android.hzb.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.ui.adapter.ItemListAdapter;

/**
 * A pull-to-refresh list under optional header views. Subclasses supply the layout, the list, the
 * headers and the adapter, and load pages forward (newer) or backward (older).
 */
public abstract class BaseListFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

  public enum LoadDirection {
    FORWARD, BACKWARD
  }

  /**
   * Set in onCreateView from provideAdapter; null before that.
   */
  protected ItemListAdapter adapter;

  /**
   * Null until onCreateView has run, which is why onLoadFinished checks it.
   */
  protected PullToRefreshListView listView;

  protected abstract ItemListAdapter provideAdapter();

  protected abstract int getLayoutResId();

  protected abstract PullToRefreshListView findListView(View content);

  protected abstract void loadTrends(LoadDirection direction);

  protected int getHeaderCount() {
    return 0;
  }

  /**
   * Called once for each index from 0 to getHeaderCount() - 1; with the default count of 0 the
   * loop in onCreateView never calls it.
   */
  protected View createHeaderView(int index) {
    return null;
  }

  /**
   * Forgets the running load request, so the next loadTrends starts a new one.
   */
  protected void resetTrendRequest() {
  }

  /**
   * Ends the refresh indicator and lets the next load run.
   */
  protected void onLoadFinished() {
    // The request is cleared before the indicator ends, so a pull that follows finds no running
    // request in loadTrends.
    resetTrendRequest();
    if (listView != null) {
      listView.onRefreshComplete();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View content = inflater.inflate(getLayoutResId(), container, false);

    listView = findListView(content);
    listView.setOnRefreshListener(this);

    ListView list = listView.getRefreshableView();
    // getHeaderCount is read again on every pass, so it must give the same value throughout; the
    // headers go in before setAdapter below.
    for (int i = 0; i < getHeaderCount(); i++) {
      list.addHeaderView(createHeaderView(i));
    }

    adapter = provideAdapter();
    listView.setAdapter(adapter);
    return content;
  }

  /**
   * Once the subclass has set up its view, the newest page is loaded.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadTrends(LoadDirection.FORWARD);
  }

}
