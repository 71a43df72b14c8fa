/*
 * A user complaint post parsed from server JSON, with its text, comment count, author, and the ids
 * of users who loved it. Those ids are held both as the raw loveString and as the parsed loves
 * list. isLoved and canDelete check these values against the current account.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONObject;

@h(name = "complaining")
public class Complaining extends BaseEntity {

    @b(column = ColumnNameDef.CREATE_AT)
    public Calendar createAt;
    @b(column = ColumnNameDef.USER_ID)
    public long userId;
    @b
    public String text;
    @b
    public int commentCount;
    @b
    private String loveString;

    public void setLoveString(String loveString) {
        this.loveString = loveString;
        // Unlike the Chat setters, this replaces loves with a new IdList. Any reference to the old
        // list keeps its previous ids.
        this.loves = new IdList(loveString);
    }

    public String getLoveString() {
        return this.loveString;
    }

    public IdList loves = new IdList();

    public boolean isLoved() {
        return this.loves.contains(AccountManager.getCurrentAccountId());
    }

    public boolean canDelete() {
        // Only the author may delete.
        return this.userId == AccountManager.getCurrentAccountId();
    }

    public static Complaining fromJSON(JSONObject json) {
        Complaining complaining = new Complaining();
        complaining._id = json.optLong("_id");
        complaining.userId = json.optLong("user");
        complaining.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        complaining.text = json.optString("text");
        complaining.commentCount = json.optInt("commentCount");
        // Goes through the setter so loves matches the string; a missing key gives "".
        complaining.setLoveString(json.optString("loves"));
        return complaining;
    }

    public static final Comparator<Complaining> createAtComparator = new ComplainingCreateAtDescComparator();
}
