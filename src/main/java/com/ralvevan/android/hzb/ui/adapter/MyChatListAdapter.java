/*
 * Lists the user's chats. Each bind draws the icon, display name, formatted time, last-message
 * preview and a badge totalled from ChatBadgeManager. A tap opens ChatMessageActivity for that
 * chat. A long press on any chat that is not a class chat opens a one-item list dialog whose
 * ChatMenuClickListener holds this adapter and the chat. quitChat then runs one QuitChatTask at a
 * time with the shared quitCallback and a loading dialog tied to the task; the quitRequest field
 * links the request, the callback and the running check.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.ChatMessage;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.request.QuitChatTask;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ChatMessageActivity;
import com.ralvevan.android.hzb.ui.dialog.list.ClassListItem;
import com.ralvevan.android.hzb.ui.widget.BadgeView;
import com.ralvevan.android.hzb.util.ChatBadgeManager;
import com.ralvevan.android.hzb.util.ChatStatsManager;
import com.ralvevan.android.hzb.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list with unread badges. A tap opens the chat, and a long press offers a delete that runs
 * QuitChatTask.
 */
public class MyChatListAdapter extends ItemListAdapter<Chat> {

    /**
     * The menu item id matched in ChatMenuClickListener. Both places must stay in step.
     */
    static final int MENU_ITEM_DELETE = 1;

    /**
     * Non-null while a quit request is in flight. ChatQuitCallback clears it on success, failure
     * or cancel.
     */
    QuitChatTask quitRequest;
    /**
     * One callback serves the adapter for its whole lifetime and is reused by every quit request.
     */
    private SimpleCallback<Chat> quitCallback = new ChatQuitCallback(this);

    public MyChatListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, Chat item, int position, View view) {
        // The chat's _id travels under the chat-id extra key, the same key
        // PublicChatProfileActivity reads.
        Intent intent = new Intent(activity, ChatMessageActivity.class);
        intent.putExtra("hzb.activity.extra.chat-id", item._id);
        activity.startActivity(intent);
        // The conversation is counted in ChatStatsManager after the chat screen is started.
        ChatStatsManager.getInstance().incChatConversation();
        // Returning true marks the tap as handled, unlike ChatMemberListAdapter, which always
        // returns false.
        return true;
    }

    @Override
    protected boolean onItemLongClick(int viewType, Chat item, int position, View view) {
        // Class chats get no menu, so they cannot be deleted from this list.
        if (item.type == Chat.TYPE_CLASS) {
            /* 类型为3的会话不弹出删除菜单 */
            return false;
        }
        // The menu holds a single delete entry. Its id comes back through ChatMenuClickListener.
        List<ClassListItem> items = new ArrayList<>();
        // The entry text comes from string resources, and its id is MENU_ITEM_DELETE.
        items.add(new ClassListItem(MENU_ITEM_DELETE, activity.getString(R.string.chat_menu_delete)));

        // The listener captures this item, so the delete targets the chat that was long-pressed.
        activity.showListDialog(items, new ChatMenuClickListener(this, item));
        // Returning true marks the long press as handled once the dialog is shown.
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new ChatItemHolder(viewType);
    }

    private class ChatItemHolder extends ItemHolder {

        ImageView iconView;
        TextView nameView;
        TextView timeView;
        TextView lastMsgView;
        BadgeView badgeView;

        protected ChatItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            // The views are found once per holder and reused on each bind.
            View view = inflater.inflate(R.layout.fragment_chat_list_item, parent, false);
            iconView = (ImageView) view.findViewById(R.id.chat_item_icon);
            nameView = (TextView) view.findViewById(R.id.chat_item_name);
            timeView = (TextView) view.findViewById(R.id.chat_item_time);
            lastMsgView = (TextView) view.findViewById(R.id.chat_item_last_msg);
            badgeView = (BadgeView) view.findViewById(R.id.chat_badge);
            return view;
        }

        @Override
        public void onBindItem(@NonNull Chat item) {
            ImageRequest icon = item.getChatIcon();
            // Without an icon, the default image is set directly. The same drawable is the
            // placeholder while a real icon loads.
            if (icon != null) {
                // The loader is the adapter's shared one from getImageLoader, with a placeholder
                // config built on each bind.
                icon.displayThumbnail(getImageLoader(), iconView,
                        getImageLoader().getConfigForPlaceholder(R.drawable.ic_default_user_icon), null);
            } else {
                iconView.setImageResource(R.drawable.ic_default_user_icon);
            }
            nameView.setText(item.getDisplayName());
            timeView.setText(TimeFormatter.timeForChat(item.getDisplayCreateAt()));
            ChatMessage message = item.getLastMessage();
            // A chat with no last message shows an empty preview.
            String lastMsg = message == null ? "" : message.getPreviewText();
            lastMsgView.setText(lastMsg);
            // Both counts are looked up by chat id in the shared ChatBadgeManager on every bind,
            // so a rebind shows the latest numbers.
            int msgCount = ChatBadgeManager.getInstance().getChatCount(item._id);
            int applyCount = ChatBadgeManager.getInstance().getChatApplyCount(item._id);
            // The badge counts messages and applications together. For example, 2 unread messages
            // and 1 application show 3.
            if (msgCount + applyCount > 0) {
                /* 更新未读数和角标状态 */
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadge(msgCount + applyCount);
            } else {
                // A zero total hides the badge, so a recycled row keeps no stale count.
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The check reads only the field and the task's cancelled flag, so a finished task still
     * counts as running until ChatQuitCallback clears the field.
     */
    private boolean isQuitRequestRunning() {
        // A cancelled task counts as not running even while the field is still set.
        return quitRequest != null && !quitRequest.isCancelled();
    }

    /**
     * Every quit uses the shared quitCallback, so each one reports through ChatQuitCallback.
     */
    void quitChat(long chatId) {
        // Only one quit runs at a time. A second delete while one is in flight is dropped.
        if (isQuitRequestRunning()) {
            return;
        }

        // The field is set before execute, so a call that arrives while the task runs sees it as
        // running and returns.
        quitRequest = QuitChatTask.createQuitRequest(chatId, quitCallback);
        // The task starts first, and the loading dialog is then shown with that task.
        quitRequest.execute();
        activity.showLoadingDialog(R.string.common_process_hint, quitRequest, true);
    }

}
