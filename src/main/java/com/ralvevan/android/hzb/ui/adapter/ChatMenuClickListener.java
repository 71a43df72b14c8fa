/*
 * Routes a click on a chat's popup menu to the adapter. The chat is fixed when the listener is
 * built, and a click on the delete item asks the adapter to quit that chat by its _id.
 */
package com.ralvevan.android.hzb.ui.adapter;

import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.ui.dialog.list.ListItemClickListener;

class ChatMenuClickListener implements ListItemClickListener {

    final MyChatListAdapter adapter;

    final Chat chat;

    ChatMenuClickListener(MyChatListAdapter adapter, Chat chat) {
        this.adapter = adapter;
        this.chat = chat;
    }

    @Override
    public void onListItemClicked(int id) {
        // Ids other than MENU_ITEM_DELETE fall through the switch and do nothing.
        switch (id) {
            case MyChatListAdapter.MENU_ITEM_DELETE:
                adapter.quitChat(chat._id);
                break;
        }
    }
}
