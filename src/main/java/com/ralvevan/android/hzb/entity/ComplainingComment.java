/*
 * A comment on a complaint, linked by complainingId and parsed from server JSON with its author,
 * text and creation time. canDelete allows deletion only when the author is the current account.
 * createAtComparator supplies an ordering for lists of comments.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONObject;

@h(name = "complainingComment")
public class ComplainingComment extends BaseEntity {

    @b(column = ColumnNameDef.COMPLAIN_ID)
    public long complainingId;
    @b(column = ColumnNameDef.CREATE_AT)
    public Calendar createAt;
    @b(column = ColumnNameDef.USER_ID)
    public long userId;
    @b
    public String text;

    public boolean canDelete() {
        return this.userId == AccountManager.getCurrentAccountId();
    }

    public static ComplainingComment fromJSON(JSONObject json) {
        ComplainingComment comment = new ComplainingComment();
        comment._id = json.optLong("_id");
        comment.userId = json.optLong("user");
        comment.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        comment.text = json.optString("text");
        // complainingId maps directly from the key of the same name, while the author id comes
        // from the "user" key as in the other entities.
        comment.complainingId = json.optLong("complainingId");
        return comment;
    }

    public static final Comparator<ComplainingComment> createAtComparator = new ComplainingCommentCreateAtComparator();
}
