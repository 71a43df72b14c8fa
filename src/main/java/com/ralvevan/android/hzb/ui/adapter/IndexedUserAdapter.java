/*
 * Builds an alphabetical user list that mixes letter header rows with user rows and can let the
 * user tick one entry or many. setItems passes UserItem objects to UserSorter, which returns the
 * sorted rows and records section starts in letterPositions. The adapter then fills in positions
 * for absent letters so that any index letter maps to a row. Clicks go to the
 * UserSelectionListener and, when checkboxes are shown, toggle membership in selectedUsers, which
 * row holders read when they bind. Each UserItem remembers the holder last bound to it, so a tick
 * can update a visible checkbox directly.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.util.pinyin.Pinyinizable;
import com.ralvevan.android.hzb.util.pinyin.UserSorter;
import com.ralvevan.android.hzb.util.pinyin.UserSorter.SortedUserItem;
import com.woozzu.android.widget.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexedUserAdapter extends ItemListAdapter<SortedUserItem> implements c {

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, here 0 and 1.
     */
    private final static int TYPE_USER = 0;
    private final static int TYPE_LETTER = 1;

    /**
     * Section labels in index order: section i is LETTERS[i], so '#' is the last section, number
     * 26.
     */
    private final static String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    public interface UserSelectionListener {
        void onUserSelectionChanged(List<UserItem> selectedUsers);

        void onUserClick(User user);
    }

    /**
     * Wraps a User so it can be sorted by pinyin text and compared by the wrapped user, and tracks
     * the view holder it was last bound to.
     */
    public static class UserItem implements Pinyinizable {
        public User user;

        private UserViewHolder holder;

        private UserViewHolder getHolder() {
            // Holders are recycled, so the stored holder counts only while its userId still
            // matches this user; otherwise null comes back and no view is touched.
            return (holder != null && holder.userId == user._id) ? holder : null;
        }

        public UserItem(User user) {
            this.user = user;
        }

        @Override
        public @android.support.annotation.NonNull String getPinyinizableText() {
            return user.getPinyinizableText();
        }

        @Override
        public boolean equals(Object o) {
            // Items are equal when they wrap equal users, which selectedUsers.contains and remove
            // depend on; a non-identical comparison needs a non-null wrapped user.
            return (o != null && o instanceof UserItem && (o == this || user.equals(((UserItem) o).user)));
        }

        private void setChecked(boolean checked) {
            UserViewHolder holder = getHolder();
            if (holder != null) {
                holder.checkBox.setChecked(checked);
            }
        }
    }

    private UserSelectionListener listener;
    /**
     * Maps each index letter to the adapter position where its section starts; after setItems,
     * every letter in LETTERS has an entry.
     */
    private Map<Character, Integer> letterPositions = new HashMap<>();

    private boolean showCheckbox = false;
    private boolean singleSelect = false;

    /**
     * Ticked items in the order they were ticked; setItems adds to this list without clearing it.
     */
    private List<UserItem> selectedUsers = new ArrayList<>();

    public IndexedUserAdapter(BaseActivity activity, boolean showCheckbox, boolean singleSelect) {
        super(activity);
        this.showCheckbox = showCheckbox;
        this.singleSelect = singleSelect;
    }

    public void setOnUserSelectionChangeListener(UserSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Valid only for section numbers 0 to 26; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private char getLetterAt(int position) {
        return LETTERS[position].charAt(0);
    }

    /**
     * Same as the two-argument form with no initial selection.
     */
    public void setItems(List<UserItem> users) {
        setItems(users, null);
    }

    @Override
    public void setItems(Collection<SortedUserItem> collection) {
        // Blocked because rows must be built from UserItem lists through UserSorter, which also
        // fills letterPositions.
        throw new UnsupportedOperationException();
    }

    public void setItems(List<UserItem> users, List<UserItem> initSelectedUsers) {
        // Cleared first so positions from an earlier list cannot carry over into this one.
        letterPositions.clear();

        List<SortedUserItem> sortedUserList = UserSorter.buildSortedList(users, letterPositions);

        // Fills in letters that have no users: each run of absent letters points at the start of
        // the next present letter. For example, with A at 0 and D at 5, both B and C map to 5.
        for (int i = 0; i < LETTERS.length;) {
            char letter = getLetterAt(i);
            if (letterPositions.containsKey(letter)) {
                i++;
                continue;
            }
            int next = i + 1;
            while (next < LETTERS.length) {
                char nextLetter = getLetterAt(next);
                if (letterPositions.containsKey(nextLetter)) {
                    break;
                } else {
                    next++;
                }
            }

            // When no present letter follows the run, the run maps to the last row; on an empty
            // list that is -1.
            int index = (next == LETTERS.length)
                    ? sortedUserList.size() - 1
                    : letterPositions.get(getLetterAt(next));
            for (; i < next; i++) {
                letterPositions.put(getLetterAt(i), index);
            }

            // Skips `next` too, since that letter is already present.
            i = next+1;
        }

        // Initial selections are kept only in checkbox mode.
        if (showCheckbox && initSelectedUsers != null) {
            selectedUsers.addAll(initSelectedUsers);
        }

        // Passed to the base class last, once letterPositions and selections are ready for the
        // rows it binds.
        super.setItems(sortedUserList);
    }

    @Override
    protected boolean onItemClick(int viewType, SortedUserItem item, int pos, View view) {
        boolean consumed = false;
        // User rows reach onUserClick even without checkboxes; letter rows never do.
        if (viewType == TYPE_USER && listener != null) {
            listener.onUserClick(((UserItem) item.getObject()).user);
        }

        // A click counts as consumed only when checkboxes are shown and the row is not a letter
        // header.
        if (viewType != TYPE_LETTER && showCheckbox) {
            UserItem userItem = (UserItem) item.getObject();
            if (userItem != null) {
                toggleUser(userItem);
            }
            consumed = true;
        }

        return consumed;
    }

    /**
     * Adds the item at most once or removes it, then ticks or unticks its bound row if that row
     * still shows this user; the listener is not told.
     */
    public void setItemChecked(UserItem user, boolean checked) {
        if (checked) {
            if (!selectedUsers.contains(user)) {
                selectedUsers.add(user);
            }
        } else {
            selectedUsers.remove(user);
        }
        user.setChecked(checked);
    }

    private void toggleUser(UserItem user) {
        boolean checked;
        if (!singleSelect) {
            checked = !selectedUsers.contains(user);
            setItemChecked(user, checked);
        } else {
            if (!selectedUsers.isEmpty()) {
                UserItem firstSelected = selectedUsers.get(0);
                setItemChecked(firstSelected, false);
                if (user.equals(firstSelected)) {
                    return;
                }
            }
            setItemChecked(user, true);
        }

        if (listener != null) {
            // The listener receives the selectedUsers field itself, not a copy.
            listener.onUserSelectionChanged(selectedUsers);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions without an item fall back to the user type.
        SortedUserItem item = getItem(position);
        return item != null
                ? (item.isLetterItem() ? TYPE_LETTER : TYPE_USER)
                : TYPE_USER;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        ItemHolder holder;
        switch (viewType) {
            case TYPE_LETTER: {
                holder = new LetterViewHolder(viewType);
                break;
            }
            default: {
                holder = new UserViewHolder(viewType);
                break;
            }
        }
        return holder;
    }

    @Override
    public String[] getSections() {
        return LETTERS;
    }

    /**
     * Maps an index section to the row where that letter's section starts; a letter with no entry,
     * as before setItems has run, falls back to the last row.
     */
    @Override
    public int getPositionForSection(int section) {
        char letter = getLetterAt(section);
        return letterPositions.containsKey(letter)
                ? letterPositions.get(letter)
                : getCount() - 1;
    }

    /**
     * Scans adjacent letter pairs for the range from one letter's start up to the next letter's
     * start that contains the position. Letters sharing a start form empty ranges and are skipped;
     * with A at 0 and B, C and D at 5, position 3 gives section 0. Needs an entry for every
     * letter, which setItems provides.
     */
    @Override
    public int getSectionForPosition(int position) {
        com.c.a.g.d.d("getSectionForPosition @" + position);
        int section = 0;
        for (; section + 1 < LETTERS.length; section++) {
            int startIdx = letterPositions.get(getLetterAt(section));
            int endIdx = letterPositions.get(getLetterAt(section + 1));
            if (position >= startIdx && position < endIdx) {
                return section;
            }
        }
        // no range matched: the position lies in the last section
        return section;
    }

    private class UserViewHolder extends ItemHolder {

        /**
         * Id of the user this holder was last bound to; UserItem.getHolder checks it to detect
         * recycling.
         */
        private long userId;

        ImageView icon;
        TextView nameView;
        CheckBox checkBox;

        protected UserViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.common_people_list_item, parent, false);
            icon = (ImageView) view.findViewById(R.id.people_item_icon);
            nameView = (TextView) view.findViewById(R.id.people_item_name);
            checkBox = (CheckBox) view.findViewById(R.id.people_item_checkbox);
            // Visibility is fixed when the row view is created, because showCheckbox is set only
            // in the constructor.
            checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);

            return view;
        }

        @Override
        public void onBindItem(@android.support.annotation.NonNull SortedUserItem sortedItem) {
            UserItem newItem = (UserItem) sortedItem.getObject();
            User newUser = newItem.user;
            if (newUser != null) {
                // Links the item to this holder and records the user id, so a later tick on this
                // item reaches this row only while the row still shows the same user.
                newItem.holder = this;
                userId = newUser._id;
                if (newUser.icon != null) {
                    newUser.icon.displayThumbnail(getPeopleIconImageLoader(), icon);
                } else {
                    icon.setImageResource(R.drawable.ic_default_user_icon);
                }
                nameView.setText(newUser.getDisplayName());

                if (showCheckbox) {
                    // Tick state is read from selectedUsers on every bind, so a recycled row never
                    // keeps the previous user's tick.
                    checkBox.setChecked(selectedUsers.contains(newItem));
                }
            }
        }
    }

    private class LetterViewHolder extends ItemHolder {

        TextView letterView;

        protected LetterViewHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @android.support.annotation.NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            letterView = (TextView) inflater.inflate(R.layout.common_people_list_item_letter, parent, false);
            return letterView;
        }

        @Override
        public void onBindItem(@android.support.annotation.NonNull SortedUserItem item) {
            // Header rows show the letter text stored on the sorted item.
            letterView.setText(item.getLetter());
        }
    }


}
