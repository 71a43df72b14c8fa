/*
 * Shows a chat's profile and lets members be added or removed. The stored chat from SessionDao is
 * bound first, then ChatDetailRequest fetches it. One chatCallback serves the detail, remove and
 * add requests, and each successful answer rebuilds the whole screen through bindChat, so the chat
 * the server returns after a change is what gets shown. Remove taps arrive through onRemoveMember
 * from the adapter, and add results arrive through onActivityResult under REQUEST_CODE_ADD_MEMBER.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.SessionDao;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Chat;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.request.AddChatMembersRequest;
import com.ralvevan.android.hzb.request.ChatDetailRequest;
import com.ralvevan.android.hzb.request.RemoveChatMemberRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter.MemberItem;
import com.ralvevan.android.hzb.ui.adapter.ChatMemberListAdapter.MemberItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's profile (x.chat-id): icon, name, description and the member grid. The grid's add item
 * opens ChatAddMemberActivity; the users picked there come back under request code 1004 and are
 * added to the chat. A member's remove mark removes the member from the chat.
 */
public class PublicChatProfileActivity extends BaseActivity implements ChatMemberListAdapter.OnRemoveMemberListener {

    /**
     * This is public because ChatMemberListAdapter starts the add screen with this code, and
     * onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 1004;

    private long chatId;
    private ImageView iconView;
    private TextView nameView;
    private TextView descriptionView;
    private ChatMemberListAdapter memberAdapter;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.ic_default_user_icon);

    /**
     * closeProgress runs on both outcomes, since the remove and add paths open a loading dialog
     * before their answer comes. A null chat leaves the screen unchanged.
     */
    private SimpleCallback<Chat> chatCallback = new SimpleCallback<Chat>() {
        @Override
        public void onSuccess(Chat chat) {
            closeProgress();
            if (chat != null) {
                bindChat(chat);
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            closeProgress();
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_public_chat_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is used for the stored lookup and for every request.
        chatId = getIntent().getLongExtra("hzb.activity.extra.chat-id", -1);

        iconView = (ImageView) findViewById(R.id.chat_icon);
        nameView = (TextView) findViewById(R.id.chat_name);
        descriptionView = (TextView) findViewById(R.id.chat_description);
        memberAdapter = new ChatMemberListAdapter(this);
        memberAdapter.setOnRemoveMemberListener(this);
        ((GridView) findViewById(R.id.chat_members)).setAdapter(memberAdapter);

        Chat chat = SessionDao.getEntityById(Chat.class, chatId);
        if (chat != null) {
            bindChat(chat);
        }
        new ChatDetailRequest(chatId, chatCallback).execute();
    }

    /**
     * Rebuilds everything from one chat, so calling it again after a server answer replaces what
     * the stored copy showed.
     */
    private void bindChat(Chat chat) {
        setTitleText(chat.getDisplayName());
        ImageRequest icon = chat.getChatIcon();
        if (icon != null) {
            icon.displayThumbnail(imageLoader, iconView);
        } else {
            // Setting the default explicitly means a rebind without an icon does not keep an
            // earlier one.
            iconView.setImageResource(R.drawable.ic_default_user_icon);
        }
        nameView.setText(chat.getDisplayName());
        descriptionView.setText(chat.description);

        List<MemberItem> items = new ArrayList<>();
        // Members unknown to UserDao are skipped; for example, 5 member ids with 1 unknown user
        // give 4 user items.
        for (long memberId : chat.members) {
            User user = UserDao.getUserById(memberId);
            if (user != null) {
                items.add(new MemberItem(MemberItemType.ITEM_TYPE_USER, user));
            }
        }
        // The action items go after all users, with the add item before the remove item, and each
        // appears only when the chat allows it.
        if (chat.canIAddMember()) {
            items.add(new MemberItem(MemberItemType.ITEM_TYPE_ADD, null));
        }
        if (chat.canIRemoveMember()) {
            items.add(new MemberItem(MemberItemType.ITEM_TYPE_REMOVE, null));
        }
        memberAdapter.setItems(items);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveMember(MemberItem item) {
        // The user's _id is read, so only user items can reach here. The answer rebinds the grid
        // through chatCallback.
        new RemoveChatMemberRequest(chatId, item.user._id, chatCallback).execute();
        showLoadingDialog(R.string.common_process_hint, null, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            if (resultCode == RESULT_OK && data != null) {
                long[] userIds = data.getLongArrayExtra(ChatAddMemberActivity.EXTRA_USER_IDS);
                // A missing or empty selection sends nothing and opens no dialog.
                if (userIds != null && userIds.length > 0) {
                    // The long[] extra is boxed into a List<Long> for the request, keeping the
                    // order in which users were picked.
                    List<Long> ids = new ArrayList<>();
                    for (long id : userIds) {
                        ids.add(id);
                    }
                    new AddChatMembersRequest(chatId, ids, chatCallback).execute();
                    showLoadingDialog(R.string.common_process_hint, null, false);
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
