/*
 * The chat id comes from the intent. It is used to read the chat from SessionDao for the title,
 * and to start ChatMessagesRequest. On success, the callback copies the messages, sorts the copy
 * with ChatMessage.createAtComparator and refills the string adapter from scratch. If no chat is
 * found, the title is left unset, but the messages are still requested for that id.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.ChatMessage;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.ChatMessagesRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One chat: its name as the title and its messages, oldest first, each as "sender: text".
 */
public class ChatMessageActivity extends BaseActivity {

    /**
     * Holds -1 when the intent has no chat-id extra; the lookup and the request still run with -1.
     */
    private long chatId;
    private ArrayAdapter<String> messageAdapter;

    private SimpleCallback<List<ChatMessage>> loadCallback = new SimpleCallback<List<ChatMessage>>() {
        @Override
        public void onSuccess(List<ChatMessage> messages) {
            // A null result leaves the rows from any earlier load in place.
            if (messages != null) {
                // Sorting a copy leaves the list handed over by the request in its original order.
                List<ChatMessage> sorted = new ArrayList<>(messages);
                Collections.sort(sorted, ChatMessage.createAtComparator);
                // Clearing first makes each successful load replace the rows instead of appending
                // to them.
                messageAdapter.clear();
                for (ChatMessage message : sorted) {
                    // System messages carry their actor in the text itself.
                    messageAdapter.add(message.isSystem() ? message.getPreviewText()
                            : message.getSenderName() + ": " + message.getPreviewText());
                }
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getIntent().getLongExtra("hzb.activity.extra.chat-id", -1);

        Chat chat = SessionDao.getEntityById(Chat.class, chatId);
        if (chat != null) {
            setTitleText(chat.getDisplayName());
        }

        // Rows are bare strings shown in the platform's one-line text row layout.
        messageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_message_list)).setAdapter(messageAdapter);

        // Started only after the adapter exists, because the callback writes into it.
        new ChatMessagesRequest(chatId, loadCallback).execute();
    }
}
