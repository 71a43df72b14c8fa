/*
 * A grid cell that shows a chat member or the add/remove action, filled by setItem from the
 * adapter's MemberItem. It keeps the adapter to borrow its user-icon loader and to pass remove
 * taps back. The item last bound is kept in a field, so a tap on the remove mark refers to
 * whatever the cell shows now.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter.MemberItem;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter.MemberItemType;

/**
 * Cell of the chat member grid: a member's icon and name, or the add / remove action. While the
 * adapter is editing, member cells show a remove mark that hands the member to the adapter.
 */
public class MemberItemView extends LinearLayout implements View.OnClickListener {

    private final ChatMemberListAdapter adapter;
    private ImageView iconView;
    private TextView nameView;
    private TextView removeView;
    private MemberItem item;

    public MemberItemView(Context context, ChatMemberListAdapter adapter) {
        super(context);
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.view_member_item, this, true);
        iconView = (ImageView) findViewById(R.id.member_item_icon);
        nameView = (TextView) findViewById(R.id.member_item_name);
        removeView = (TextView) findViewById(R.id.member_item_remove);
        // One listener serves the remove mark for the whole life of the view; the current item is
        // read at click time.
        removeView.setOnClickListener(this);
    }

    public void setItem(MemberItem item, boolean editing) {
        this.item = item;
        if (item.type == MemberItemType.ITEM_TYPE_USER) {
            iconView.setVisibility(View.VISIBLE);
            // The default icon is set first so that a reused cell never keeps the previous
            // member's picture, or keeps it only until the thumbnail loads.
            iconView.setImageResource(R.drawable.ic_default_user_icon);
            if (item.user.icon != null) {
                item.user.icon.displayThumbnail(adapter.getUserIconImageLoader(), iconView);
            }
            nameView.setText(item.user.getDisplayName());
            removeView.setVisibility(editing ? View.VISIBLE : View.GONE);
        } else {
            // INVISIBLE keeps the icon's space, so the "+" and "-" cells line up with member
            // cells.
            iconView.setVisibility(View.INVISIBLE);
            nameView.setText(item.type == MemberItemType.ITEM_TYPE_ADD ? "+" : "-");
            // While editing, the action cells hold an invisible remove slot so their height
            // matches the member cells; an invisible view takes no taps, so only member cells can
            // trigger removal.
            removeView.setVisibility(editing ? View.INVISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Guards taps that arrive before the first setItem.
        if (item != null) {
            adapter.removeItem(item);
        }
    }
}
