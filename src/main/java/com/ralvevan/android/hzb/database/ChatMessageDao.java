/*
 * Looks up one stored chat message by id through DbFacade's generic finder, and gives null when no
 * row matches.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.ChatMessage;

public class ChatMessageDao extends DbFacade {

    public static ChatMessage getChatMessageById(long messageId) {
        return getEntityById(ChatMessage.class, messageId);
    }
}
