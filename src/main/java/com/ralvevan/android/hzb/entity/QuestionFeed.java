/*
 * Holds one entry of a question's feed: question id, user id, a type from the TYPE_ constants,
 * text content and a coin amount. createAt and showCreateAt are inherited from ShowCreateAtEntity.
 * fromJSON fills every field from a JSON object.
 */
package com.ralvevan.android.hzb.entity;

import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Comparator;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "QuestionFeed")
public class QuestionFeed extends ShowCreateAtEntity {

    public static final int TYPE_ANSWER = 0;
    public static final int TYPE_NEW_ASK = 1;
    public static final int TYPE_ASK_FOR_ACCEPT = 2;
    public static final int TYPE_ACCEPT_ANSWER = 3;

    @com.c.a.c.a.b(column = "questionId")
    public long questionId;

    @com.c.a.c.a.b(column = "userId")
    public long userId;

    @com.c.a.c.a.b(column = "type")
    public int type;

    @com.c.a.c.a.b
    public String feed;

    @com.c.a.c.a.b
    public int coin;

    public static QuestionFeed fromJSON(JSONObject json) {
        QuestionFeed feed = new QuestionFeed();

        feed._id = json.optLong("_id");
        feed.questionId = json.optLong("questionId");
        feed.userId = json.optLong("user");
        // A missing createAt gives a calendar at 0 ms, and a missing type gives 0, which equals
        // TYPE_ANSWER.
        feed.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        feed.type = json.optInt("type");
        // The text comes from the JSON key content but is stored in the field feed.
        feed.feed = json.optString("content");
        feed.coin = json.optInt("coin");

        return feed;

    }

    public static final Comparator<QuestionFeed> createAtComparator = new QuestionFeedCreateAtComparator();

}
