/*
 * Lists Works items in WorksItemView rows. Each holder builds its view once, and onBindItem passes
 * the next Works to setItem as rows are reused. Tapping a row starts nothing, since onItemClick
 * only returns true.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Works;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.widget.WorksItemView;

public class WorksListAdapter extends ItemListAdapter<Works> {

    public WorksListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, Works item, int position, View view) {
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new WorksItemHolder(viewType);
    }

    private class WorksItemHolder extends ItemHolder {

        WorksItemView itemView;

        protected WorksItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // The context activity fills both of the first two constructor arguments, followed by
            // this adapter.
            itemView = new WorksItemView(getContextActivity(), getContextActivity(), WorksListAdapter.this);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull Works item) {
            itemView.setItem(item);
        }
    }
}
