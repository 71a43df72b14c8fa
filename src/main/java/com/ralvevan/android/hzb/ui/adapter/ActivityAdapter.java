/*
 * Lists Activity entries through ItemListAdapter and draws each one with an ActivityItemView. A
 * tap on an entry becomes navigation. Message-related types open MessageCommentActivity and
 * complaint-related types open ComplainingCommentActivity, each passing the entry's targetId. Any
 * other type does nothing. getOldestId reads the _id of the last item in the list.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.Activity;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ComplainingCommentActivity;
import com.ralvevan.android.hzb.ui.activity.MessageCommentActivity;
import com.ralvevan.android.hzb.ui.widget.ActivityItemView;

public class ActivityAdapter extends ItemListAdapter<Activity> {
    public ActivityAdapter(BaseActivity context) {
        super(context);
    }

    /**
     * Reads the last position, so the value is the oldest only if the items are kept newest first.
     * Returns -1 when the list is empty or the last item is null.
     */
    public long getOldestId() {
        if (getCount() > 0) {
            Activity activity = getItem(getCount() - 1);
            if (activity != null) {
                return activity._id;
            }
        }

        return -1;
    }

    @Override
    protected boolean onItemClick(int viewType, Activity item, int position, View view) {
        Intent intent;

        // Both branches put item.targetId under an extra key that depends on the kind of target. A
        // type matched by no case falls to default and starts nothing.
        switch (item.type) {
            // Activities on a message open its comments
            case Activity.TYPE_LOVE_MESSAGE:
            case Activity.TYPE_COMMENT_MESSAGE:
            case Activity.TYPE_LOVE_WORKS:
            case Activity.TYPE_ATTEND_ACTIVITY:
            case Activity.TYPE_SUBMIT_WORKS:
                intent = new Intent(getContextActivity(), MessageCommentActivity.class);
                intent.putExtra("hzb.activity.extra.message-id", item.targetId);
                getContextActivity().startActivity(intent);
                break;

            // Activities on a complaint open its comments
            case Activity.TYPE_LOVE_COMPLAINING:
            case Activity.TYPE_COMMENT_COMPLAINING:
                intent = new Intent(getContextActivity(), ComplainingCommentActivity.class);
                intent.putExtra("hzb.activity.extra.complaining-id", item.targetId);
                getContextActivity().startActivity(intent);
                break;

            default:
                break;
        }

        // Returns true for every type, including types that open nothing.
        return true;
    }

    @Override
    protected ItemListAdapter<Activity>.ItemHolder createViewHolder(int viewType) {
        return new ActivityViewHolder(viewType);
    }


    /**
     * The view field is assigned in onCreateView, so onBindItem depends on onCreateView having
     * already run for the same holder.
     */
    private class ActivityViewHolder extends ItemListAdapter<Activity>.ItemHolder {
        ActivityItemView view;

        protected ActivityViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public
        @NonNull
        View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // Gives the item view both the hosting activity and this adapter itself.
            view = new ActivityItemView(ActivityAdapter.this.getContextActivity(), ActivityAdapter.this);
            return view;
        }

        @Override
        public void onBindItem(@NonNull Activity item) {
            view.setItem(item);
        }
    }
}
