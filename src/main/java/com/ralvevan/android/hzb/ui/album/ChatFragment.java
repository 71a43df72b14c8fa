/*
 * Shows the signed-in user's chats in a list. onCreateView sets up the title bar, installs the
 * adapter and fires a ChatListRequest. The right side of the title bar opens the first step of
 * creating a public chat. One shared callback sorts each result and hands it to the adapter, and
 * it is reused when the new-chat flow returns RESULT_OK. onUnreadUpdated only redraws the rows,
 * which read their badges themselves.
 */
package com.ralvevan.android.hzb.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.ChatListRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.activity.NewPublicChatStep1Activity;
import com.ralvevan.android.hzb.ui.adapter.MyChatListAdapter;
import com.ralvevan.android.hzb.ui.widget.TitleBar;

import java.util.Collections;
import java.util.List;

/**
 * The chat tab: my chats from the server, the latest conversation first, with their unread badges.
 */
public class ChatFragment extends BaseFragment {

    /**
     * Matched in onActivityResult to tell the new-chat flow's result apart from any other.
     */
    private static final int REQUEST_CODE_NEW_PUBLIC_CHAT = 1;

    private MyChatListAdapter adapter;

    /**
     * Shared by both list loads; it checks getActivity because the response may come after the
     * fragment has left its activity, and then nothing is shown or reported.
     */
    private SimpleCallback<List<Chat>> loadCallback = new SimpleCallback<List<Chat>>() {
        @Override
        public void onSuccess(List<Chat> chats) {
            if (chats != null && getActivity() != null) {
                // Sorted in place before the adapter gets the list; a null list leaves the old
                // rows as they were.
                Collections.sort(chats, Chat.lastMessageComparator);
                adapter.setItems(chats);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            if (getActivity() != null) {
                handleException(code, exception);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setCenterText("聊天");
        titleBar.setLeftImageDrawable(null);
        titleBar.setRightText("建群");
        titleBar.setTitleBarOnClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onClick(TitleBar.TitleBarSide side) {
                // Only the right side is handled; returning false leaves a click on any other side
                // unhandled here.
                if (side != TitleBar.TitleBarSide.RIGHT) {
                    return false;
                }
                startActivityForResult(new Intent(getActivity(), NewPublicChatStep1Activity.class),
                        REQUEST_CODE_NEW_PUBLIC_CHAT);
                return true;
            }
        });
        // Created before the request starts, so the callback always finds an adapter when it runs.
        adapter = new MyChatListAdapter(getBaseActivity());
        ((ListView) view.findViewById(R.id.chat_list)).setAdapter(adapter);

        // One load each time the view is created.
        new ChatListRequest(loadCallback).execute();
        return view;
    }

    /**
     * Step 3 of a new public chat hands its id back through steps 1 and 2; the list is loaded again
     * to show it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NEW_PUBLIC_CHAT && resultCode == Activity.RESULT_OK) {
            new ChatListRequest(loadCallback).execute();
        } else {
            // Any other result, or a cancelled new-chat flow, goes to the default handling without
            // a reload.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The badges are read from ChatBadgeManager when rows bind.
     */
    @Override
    public boolean onUnreadUpdated() {
        // Null before onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return true;
    }
}
