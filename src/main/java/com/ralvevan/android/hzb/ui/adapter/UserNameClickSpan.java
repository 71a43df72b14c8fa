/*
 * Clickable span over a commenter's name. It draws the name in the clickable secondary colour with
 * no underline, and a tap opens ProfileActivity for comment.userId. When the widget is a
 * ClickPreventableTextView, the span first returns early if ignoreSpannableClick reports true.
 * Otherwise it calls preventNextClick on the widget before navigating.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.MessageComment;
import com.ralvevan.android.hzb.ui.activity.ProfileActivity;
import com.ralvevan.android.hzb.ui.widget.ClickPreventableTextView;

class UserNameClickSpan extends ClickableSpan {
    final MessageCommentAdapter.MessageCommentViewHolder holder;
    final MessageComment comment;

    UserNameClickSpan(MessageCommentAdapter.MessageCommentViewHolder holder, MessageComment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour comes from the holder's content view resources, so the holder must have been
        // through onCreateView.
        ds.setColor(holder.contentView.getResources().getColor(R.color.appSecondaryTextClickable));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof ClickPreventableTextView) {
            if (((ClickPreventableTextView) widget).ignoreSpannableClick()) {
                return;
            }

            ((ClickPreventableTextView) widget).preventNextClick();
        }

        // The profile screen is started from the adapter's activity, reached through the holder,
        // so the span keeps no context of its own.
        Intent intent = new Intent(holder.adapter.getContextActivity(), ProfileActivity.class);
        intent.putExtra("hzb.activity.extra.user-id", comment.userId);
        holder.adapter.getContextActivity().startActivity(intent);
    }
}
