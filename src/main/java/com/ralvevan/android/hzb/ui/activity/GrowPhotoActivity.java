/*
 * The kept pages are drawn first, then the page they lead to is requested with GrowRequest. A
 * successful reply does not draw its result argument. The list is redrawn from EntityDao, so new
 * records appear only through what is kept there. The request field also serves as the busy flag:
 * loadPage sets it, every callback path clears it, and onDestroy cancels a request still set.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.EntityDao;
import com.ralvevan.android.hzb.entity.GrowData;
import com.ralvevan.android.hzb.entity.GrowImages;
import com.ralvevan.android.hzb.entity.GrowJsonData;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.GrowRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.GrowListAdapter;
import com.ralvevan.android.hzb.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长相册: the growth records of the signed-in user's current class, newest first. Pages are
 * shown from the kept GrowJsonData, the first under -1 and each next under the minMessageId of the
 * one before; the last page shown is then asked of the server. Pull-up adds the next, older page.
 */
public class GrowPhotoActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private GrowListAdapter adapter;
    private GrowRequest request;
    /**
     * The number of kept pages chained together. It starts at 1, so the first load re-asks for the
     * page kept under -1.
     */
    private int pageCount = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_grow_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("成长相册");

        listView = (PullToRefreshListView) findViewById(R.id.grow_photo_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        adapter = new GrowListAdapter(this);
        listView.setAdapter(adapter);

        loadPage(showKeptPages());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Shows the kept pages, up to pageCount of them, and returns the minMessageId of the last one
     * or of the first one not kept.
     */
    private long showKeptPages() {
        // Records from all pages read are gathered in key order and replace the adapter's items as
        // a whole.
        List<GrowImages> records = new ArrayList<GrowImages>();
        long minMessageId = -1;
        long next = -1;
        for (int i = 0; i < pageCount; i++) {
            // minMessageId trails next by one step, so after a break it holds the missing key, not
            // the last key found.
            minMessageId = next;
            GrowJsonData page = EntityDao.getEntityById(GrowJsonData.class, minMessageId);
            // If the page under -1 is not kept, nothing is drawn and -1 is returned.
            if (page == null) {
                break;
            }
            GrowData data = GrowData.fromJson(JsonUtils.stringToObject(page.growData));
            records.addAll(data.photos);
            next = data.getMinMessageId();
        }
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
        return minMessageId;
    }

    /**
     * Overwrites the request field; onPullUpToRefresh calls this only when the field is null.
     */
    private void loadPage(long minMessageId) {
        request = new GrowRequest(AccountManager.getCurrentAccountUser().classId, minMessageId,
                new SimpleCallback<GrowData>() {
                    @Override
                    public void onSuccess(GrowData result) {
                        onLoadFinished();
                        // Redraws from the store with the current pageCount; the result argument
                        // itself is not used.
                        showKeptPages();
                    }

                    @Override
                    public void onFailure(int code, ApiException e, String message) {
                        onLoadFinished();
                        handleException(code, e);
                    }

                    @Override
                    public void onCancelled() {
                        onLoadFinished();
                    }
                });
        request.execute();
    }

    private void onLoadFinished() {
        // Clearing the field lets the next pull-up start a load. The same path runs on success,
        // failure and cancel.
        request = null;
        listView.onRefreshComplete();
    }

    /**
     * Mode is PULL_FROM_END, so the list does not offer a pull-down.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * One page loads at a time; a pull while one is loading just ends.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (request != null) {
            // pageCount is left unchanged here, so the ignored pull does not skip a page.
            listView.onRefreshComplete();
        } else {
            // Example: going from 2 to 3 redraws the pages under -1 and the next key, then
            // requests the third key in the chain.
            pageCount++;
            loadPage(showKeptPages());
        }
    }
}
