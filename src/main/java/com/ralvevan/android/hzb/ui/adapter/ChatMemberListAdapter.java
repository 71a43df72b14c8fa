/*
 * Drives the chat member grid for PublicChatProfileActivity, which builds the items. Each holder
 * makes a MemberItemView that receives this adapter and is bound with the item and the current
 * editing flag. Taps are routed by item type in onItemClick. Remove requests go back to the
 * activity through OnRemoveMemberListener, which sends a request and later rebinds the list.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ChatAddMemberActivity;
import com.ralvevan.android.hzb.ui.activity.ProfileActivity;
import com.ralvevan.android.hzb.ui.activity.PublicChatProfileActivity;
import com.ralvevan.android.hzb.ui.widget.MemberItemView;

/**
 * Member list that mixes user rows with add and remove action items. The remove item toggles
 * editing mode.
 */
public class ChatMemberListAdapter extends ItemListAdapter<ChatMemberListAdapter.MemberItem> {

    /**
     * Only one listener is held at a time; a new call to the setter replaces the earlier one.
     */
    private OnRemoveMemberListener removeListener;

    /**
     * Every row shares this flag and reads it at each bind. It starts false and changes only on a
     * remove-item tap or a setEditing call.
     */
    private boolean editing = false;

    /**
     * The type decides what a tap does: open a profile, open the add-member screen, or toggle
     * editing.
     */
    public enum MemberItemType {
        ITEM_TYPE_USER,
        ITEM_TYPE_ADD,
        ITEM_TYPE_REMOVE
    }

    /**
     * user is read only for ITEM_TYPE_USER items.
     */
    public static class MemberItem {
        /**
         * These fields are public and non-final, so holders and the activity read them directly.
         */
        public MemberItemType type;
        public User user;

        public MemberItem(MemberItemType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    /**
     * Nothing is removed from the adapter here. The item is only forwarded to the listener, and
     * with no listener the call does nothing.
     */
    @Override
    public void removeItem(MemberItem object) {
        if (removeListener != null) {
            removeListener.onRemoveMember(object);
        }
    }

    public void setOnRemoveMemberListener(OnRemoveMemberListener listener) {
        this.removeListener = listener;
    }

    public interface OnRemoveMemberListener {
        void onRemoveMember(MemberItem item);
    }

    public ChatMemberListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, MemberItem item, int position, View view) {
        if (item.type == MemberItemType.ITEM_TYPE_USER) {
            Intent intent = new Intent(getContextActivity(), ProfileActivity.class);
            // User items must carry a non-null user, since its _id is read here.
            intent.putExtra("hzb.activity.extra.user-id", item.user._id);
            getContextActivity().startActivity(intent);
        } else if (item.type == MemberItemType.ITEM_TYPE_ADD) {
            Intent intent = new Intent(getContextActivity(), ChatAddMemberActivity.class);
            // PublicChatProfileActivity handles the result of the add screen under this code.
            getContextActivity().startActivityForResult(intent, PublicChatProfileActivity.REQUEST_CODE_ADD_MEMBER);
        } else if (item.type == MemberItemType.ITEM_TYPE_REMOVE) {
            // Flips editing and rebinds all rows so each view gets the new flag.
            editing = !editing;
            notifyDataSetChanged();
        }
        // Always returns false, so taps are reported as not handled even after an action runs.
        return false;
    }

    /**
     * Unlike the remove-item toggle, this does not notify. Rows change only at their next bind.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        // One holder class serves every view type.
        return new MemberItemHolder(viewType);
    }

    private class MemberItemHolder extends ItemHolder {

        MemberItemView itemView;

        protected MemberItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // The row view is built in code rather than inflated, and it is given this adapter.
            itemView = new MemberItemView(getContextActivity(), ChatMemberListAdapter.this);
            return itemView;
        }

        @Override
        public void onBindItem(@NonNull MemberItem item) {
            // Passes the adapter-wide editing flag, so all rows show the same mode after a rebind.
            itemView.setItem(item, editing);
        }
    }
}
