/*
 * Models a friend-activity feed entry parsed from a server JSON object. Each entry carries a
 * numeric type, the acting user, optional text, a target id and a creation time. fromJSON fills
 * every field. getDisplayText turns the entry into a line of text: it prefers the server text and
 * otherwise picks a string resource by type. isLoveActivity groups the three "love" types. A new
 * type constant has to be added to each switch before it is shown or grouped.
 */
package com.ralvevan.android.hzb.entity;

import android.text.TextUtils;

import com.c.a.c.a.b;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 好友动态
 */
public class Activity extends BaseEntity {

    /**
     * Type codes are not contiguous, since 6 through 9 are unused. A type of 7, for example,
     * reaches the default branch and displays as an empty string.
     */
    public static final int TYPE_LOVE_MESSAGE           = 1;
    public static final int TYPE_COMMENT_MESSAGE        = 2;
    public static final int TYPE_LOVE_WORKS             = 3;
    public static final int TYPE_ATTEND_ACTIVITY        = 4;
    public static final int TYPE_SUBMIT_WORKS           = 5;
    public static final int TYPE_LOVE_COMPLAINING       = 10;
    public static final int TYPE_COMMENT_COMPLAINING    = 11;

    @b
    public int type;
    @b
    public long userId;
    @b
    public String text;
    @b
    public long targetId;
    @b(column = ColumnNameDef.CREATE_AT)
    public Calendar createAt;

    public static final Activity fromJSON(JSONObject json) {
        Activity feed = new Activity();
        // Missing keys fall back to the optXxx defaults: 0 for ids and type, and "" for text,
        // which getDisplayText treats as absent.
        feed._id = json.optLong("_id");
        feed.type = json.optInt("type");
        feed.userId = json.optLong("user");
        feed.text = json.optString("text");
        feed.targetId = json.optLong("targetId");
        // A missing createAt yields millis 0, and that value is still passed to the calendar
        // helper rather than leaving createAt null.
        feed.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        return feed;
    }

    public String getDisplayText() {
        // Non-empty server text always wins, even over a known type. Both null and "" fall through
        // to the type lookup.
        if (!TextUtils.isEmpty(this.text)) {
            return this.text;
        }
        switch (this.type) {
            case TYPE_LOVE_MESSAGE:
                return Hzb.getContext().getResources().getString(R.string.activity_love_message);
            case TYPE_COMMENT_MESSAGE:
                return Hzb.getContext().getResources().getString(R.string.activity_comment_message);
            case TYPE_LOVE_WORKS:
                return Hzb.getContext().getResources().getString(R.string.activity_love_works);
            case TYPE_ATTEND_ACTIVITY:
                return Hzb.getContext().getResources().getString(R.string.activity_attend_activity);
            case TYPE_SUBMIT_WORKS:
                return Hzb.getContext().getResources().getString(R.string.activity_submit_works);
            case TYPE_LOVE_COMPLAINING:
                return Hzb.getContext().getResources().getString(R.string.activity_love_complaining);
            case TYPE_COMMENT_COMPLAINING:
                return Hzb.getContext().getResources().getString(R.string.activity_comment_complaining);
            default:
                return "";
        }
    }

    public boolean isLoveActivity() {
        switch (this.type) {
            case TYPE_LOVE_MESSAGE:
            case TYPE_LOVE_WORKS:
            case TYPE_LOVE_COMPLAINING:
                return true;
        }
        return false;
    }
}
