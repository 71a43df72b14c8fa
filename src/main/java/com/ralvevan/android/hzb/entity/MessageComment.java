/*
 * Holds a comment on a message, parsed from JSON. Message.fromJSON creates these for its
 * "comments" array and then overwrites their messageId. canDelete lets only the comment's author
 * delete it.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONObject;

@h(name = "comment")
public class MessageComment extends BaseEntity {

    public static final Comparator<MessageComment> createAtComparator = new MessageCommentCreateAtComparator();

    @b(column = "messageId")
    public long messageId;

    @b(column = "userId")
    public long userId;

    @b
    public String text;

    @b(column = "createAt")
    public Calendar createAt;

    /**
     * Only the author sees true; the message owner gets no special case here.
     */
    public boolean canDelete() {
        return userId == AccountManager.getCurrentAccountId();
    }

    public static MessageComment fromJSON(JSONObject object) {
        MessageComment c = new MessageComment();

        c._id = object.optLong("_id");
        // The author id comes from the "user" key.
        c.userId = object.optLong("user");
        // A missing "createAt" passes 0 millis, so a Calendar is always created.
        c.createAt = CommonUtils.createCalendarByMillis(object.optLong("createAt", 0));
        c.text = object.optString("text");
        c.messageId = object.optLong("messageId");

        return c;
    }
}
