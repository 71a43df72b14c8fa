/*
 * One page of the main tab, chosen by a type string from the arguments. The type picks the
 * adapter, the request class and what loadItems reads from the local database. Each resume shows
 * the stored items and asks the server for the newest page. The field request holds the single
 * load in flight: while it is set, further loads are ignored, and it is cleared through
 * onLoadFinished from the callback or from onPause.
 */
package com.ralvevan.android.hzb.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.c.a.c.c.f;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.DbFacade;
import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.database.EntityIdDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.MessageIdHome;
import com.ralvevan.android.hzb.entity.Question;
import com.ralvevan.android.hzb.entity.Works;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.JsonRequest;
import com.ralvevan.android.hzb.request.QuestionListRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.request.TrendRequest;
import com.ralvevan.android.hzb.request.WorksListRequest;
import com.ralvevan.android.hzb.ui.adapter.ItemListAdapter;
import com.ralvevan.android.hzb.ui.adapter.MessageListAdapter;
import com.ralvevan.android.hzb.ui.adapter.QuestionListAdapter;
import com.ralvevan.android.hzb.ui.adapter.WorksListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the main tab: what the local store holds for the page's name, then the page loaded
 * from the server and stored; on the trend page a pull at the list end loads older messages.
 */
public class MainPageFragment extends BaseListFragment {

    private static final String ARG_TYPE = "hzb.activity.main-frag.extra.type";
    /**
     * The most home-feed ids loadItems reads from the store.
     */
    private static final int PAGE_SIZE = 20;

    private String type;
    /**
     * Non-null exactly while a load runs; loadTrends uses it as its lock.
     */
    private JsonRequest<? extends List> request;

    /**
     * The type travels in the arguments, so a fragment the system recreates gets it back.
     */
    static MainPageFragment newInstance(String type) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView, because that call runs provideAdapter and findListView,
        // and both depend on type.
        type = getArguments().getString(ARG_TYPE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ItemListAdapter provideAdapter() {
        // Any type other than the two named ones falls through to messages, which matches isTrend.
        if (MainTabFragment.TYPE_QUEST_ANSWER.equals(type)) {
            return new QuestionListAdapter(getBaseActivity(), false);
        } else if (MainTabFragment.TYPE_COMPLETE.equals(type)) {
            return new WorksListAdapter(getBaseActivity());
        }
        return new MessageListAdapter(getBaseActivity());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_page;
    }

    @Override
    protected PullToRefreshListView findListView(View content) {
        PullToRefreshListView listView = (PullToRefreshListView) content.findViewById(R.id.main_page_list);
        // Only the trend page can be pulled, and only at the list end; the other pages load only
        // from onViewCreated and onResume.
        listView.setMode(isTrend() ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
        return listView;
    }

    /**
     * Reloads on every resume, so a draft saved meanwhile shows on the trend page, then asks the
     * server again (the first time onViewCreated has already asked).
     */
    @Override
    public void onResume() {
        super.onResume();
        // adapter exists here because onCreateView has run before the first onResume.
        adapter.setItems(loadItems());
        adapter.notifyDataSetChanged();
        loadTrends(LoadDirection.FORWARD);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling alone would leave request set and block every later load; onLoadFinished
        // clears it and stops the refresh indicator.
        if (request != null) {
            request.cancel();
            onLoadFinished();
        }
    }

    @Override
    protected void resetTrendRequest() {
        // Called through onLoadFinished; this is what lets loadTrends start again.
        request = null;
    }

    /**
     * One request at a time; a pull made meanwhile ends with it. Backward asks for the messages
     * older than the oldest shown.
     */
    @Override
    protected void loadTrends(LoadDirection direction) {
        // A call made while a load runs does nothing; the running load's callback still ends the
        // pull indicator.
        if (request != null) {
            return;
        }
        // The direction stays with the callback, so each result is placed the right way, whatever
        // pull comes later.
        PageCallback callback = new PageCallback(direction);
        if (MainTabFragment.TYPE_QUEST_ANSWER.equals(type)) {
            request = new QuestionListRequest(callback);
        } else if (MainTabFragment.TYPE_COMPLETE.equals(type)) {
            request = new WorksListRequest(callback);
        } else {
            // -1 asks for the newest page, while a backward pull passes the oldest shown id: rows
            // with ids down to 1200 send since = 1200. The cast holds because trend pages always
            // get a MessageListAdapter from provideAdapter.
            long since = direction == LoadDirection.BACKWARD ? ((MessageListAdapter) adapter).getOldestId() : -1L;
            request = TrendRequest.createHomeTrendRequest(since, 0, callback);
        }
        // request is assigned before execute, so a callback that finishes at once still clears it
        // afterwards.
        request.execute();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down is not enabled by the modes findListView sets; this answers the listener
        // interface.
        loadTrends(LoadDirection.FORWARD);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadTrends(LoadDirection.BACKWARD);
    }

    private boolean isTrend() {
        // Every type except the two named ones counts as trend, a null type included.
        return !MainTabFragment.TYPE_QUEST_ANSWER.equals(type) && !MainTabFragment.TYPE_COMPLETE.equals(type);
    }

    /**
     * The local store, newest first: the trend page shows the home feed's messages, leaving out the
     * drafts already published (their server copies are listed).
     */
    private List loadItems() {
        if (MainTabFragment.TYPE_QUEST_ANSWER.equals(type)) {
            // Whole tables, sorted by the entities' natural order.
            List<Question> questions = DbFacade.getAll(f.from(Question.class));
            Collections.sort(questions);
            return questions;
        } else if (MainTabFragment.TYPE_COMPLETE.equals(type)) {
            List<Works> works = DbFacade.getAll(f.from(Works.class));
            Collections.sort(works);
            return works;
        }

        List<Message> messages = new ArrayList<Message>();
        // Reads at most PAGE_SIZE ids of the home feed from offset 0; an id whose message is no
        // longer in the store is skipped.
        for (Long id : EntityIdDao.getIds(MessageIdHome.class, 0L, PAGE_SIZE)) {
            Message message = EntityDao.getEntityById(Message.class, id);
            // A draft that is already published is left out; a draft not yet published stays and
            // shows.
            if (message != null && !(message.isDraft() && message.status == Message.STATUS_PUBLISHED)) {
                messages.add(message);
            }
        }
        // The stored order of the ids is not relied on; createAtComparator sets the final order.
        Collections.sort(messages, Message.createAtComparator);
        return messages;
    }

    /**
     * The server's items are stored by the request: a forward load shows the local store again, a
     * backward one appends the older messages. A cancelled request was let go in onPause.
     */
    private class PageCallback extends SimpleCallback {

        private final LoadDirection direction;

        PageCallback(LoadDirection direction) {
            this.direction = direction;
        }

        @Override
        public void onSuccess(Object items) {
            // The lock is released before the list is touched.
            onLoadFinished();
            if (direction == LoadDirection.BACKWARD) {
                // Appended as returned, so the older rows go below the shown ones without
                // reloading the store.
                adapter.appendItems((List) items);
            } else {
                // The response itself is not used here; the page is rebuilt from the store, so the
                // drafts that loadItems filters out stay out.
                adapter.setItems(loadItems());
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int requestId, ApiException exception, String message) {
            // Released before the error is reported, so a retry pull can start.
            onLoadFinished();
            handleException(requestId, exception);
        }

    }
}
