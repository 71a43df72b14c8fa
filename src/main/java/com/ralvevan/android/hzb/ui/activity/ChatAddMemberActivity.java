/*
 * Contacts from UserDao are listed right away, and the server list from ContactsRequest replaces
 * them when it arrives. Both go through showUsers. The index adapter reports each change of
 * checked rows to onUserSelectionChanged, which stores the reported list and copies its users into
 * the horizontal strip. A tap in the strip unchecks that user in the index adapter and rebuilds
 * the strip from the stored list. onReady reads that same list to build the result.
 */
package com.ralvevan.android.hzb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.error.ApiException;
import com.ralvevan.android.hzb.request.ContactsRequest;
import com.ralvevan.android.hzb.request.SimpleCallback;
import com.ralvevan.android.hzb.ui.adapter.IndexedUserAdapter;
import com.ralvevan.android.hzb.ui.adapter.IndexedUserAdapter.UserItem;
import com.ralvevan.android.hzb.ui.adapter.SelectedUserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users to add to a chat from my contacts, in a letter-indexed list with check boxes; the
 * picked users show in a strip above it, where a tap drops one. The ready action returns their ids
 * under EXTRA_USER_IDS.
 */
public class ChatAddMemberActivity extends BaseActivity implements
        IndexedUserAdapter.UserSelectionListener, SelectedUserAdapter.OnSelectedUserClickListener {

    /**
     * Holds a long[] with one _id per selected user, in the order of the selection list.
     */
    public static final String EXTRA_USER_IDS = "hzb.activity.extra.user-ids";

    private IndexedUserAdapter userAdapter;
    private SelectedUserAdapter selectedAdapter;
    /**
     * Starts empty, so if nothing was ever checked, onReady returns an empty array. Each adapter
     * report replaces this list outright.
     */
    private List<UserItem> selectedUsers = new ArrayList<>();

    private SimpleCallback<List<User>> contactsCallback = new SimpleCallback<List<User>>() {
        @Override
        public void onSuccess(List<User> users) {
            // A null list from the server leaves the locally loaded contacts on screen.
            if (users != null) {
                showUsers(users);
            }
        }

        @Override
        public void onFailure(int code, ApiException exception, String message) {
            handleException(code, exception);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat_add_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加成员");
        titleBar.setRightText("确定");

        // The listener is set before any rows are shown, so every change of checks reaches
        // onUserSelectionChanged.
        userAdapter = new IndexedUserAdapter(this, true, false);
        userAdapter.setOnUserSelectionChangeListener(this);
        ((ListView) findViewById(R.id.chat_add_member_users)).setAdapter(userAdapter);

        selectedAdapter = new SelectedUserAdapter(this);
        RecyclerView selectedList = (RecyclerView) findViewById(R.id.chat_add_member_selected);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);

        List<User> contacts = new ArrayList<>();
        for (User user : UserDao.loadContacts()) {
            // Null entries from the local store are dropped, because showUsers wraps every element
            // in a UserItem without checking it.
            if (user != null) {
                contacts.add(user);
            }
        }
        // Local contacts show first; the request's success later calls showUsers again, which
        // swaps the adapter's items for the server list.
        showUsers(contacts);
        new ContactsRequest(contactsCallback).execute();
    }

    /**
     * Wraps each User in a new UserItem and hands the whole list to the adapter, replacing what it
     * showed before.
     */
    private void showUsers(List<User> users) {
        List<UserItem> items = new ArrayList<>();
        for (User user : users) {
            items.add(new UserItem(user));
        }
        userAdapter.setItems(items);
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserSelectionChanged(List<UserItem> selectedUsers) {
        // Keeps the adapter's list itself, not a copy; onSelectedUserClicked and onReady both read
        // this field later.
        this.selectedUsers = selectedUsers;
        List<User> users = new ArrayList<>();
        for (UserItem item : selectedUsers) {
            users.add(item.user);
        }
        selectedAdapter.setItems(users);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Plain row taps do nothing here; selection reaches this class only through
     * onUserSelectionChanged.
     */
    @Override
    public void onUserClick(User user) {
    }

    @Override
    public void onSelectedUserClicked(int index, User user) {
        // The adapter is given a new UserItem built from the tapped User, not the stored item.
        userAdapter.setItemChecked(new UserItem(user), false);
        userAdapter.notifyDataSetChanged();
        // Rebuilds the strip from the list held in selectedUsers.
        onUserSelectionChanged(selectedUsers);
    }

    @Override
    protected void onReady() {
        // Example: with two users picked whose _id values are 7 and 12, the extra holds {7, 12}.
        // With none picked, it is an empty array, still returned with RESULT_OK.
        long[] ids = new long[selectedUsers.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selectedUsers.get(i).user._id;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_IDS, ids);
        setResult(RESULT_OK, data);
        finish();
    }
}
