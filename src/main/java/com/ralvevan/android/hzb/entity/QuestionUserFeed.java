/*
 * Links a user to a question with a creation time, and can carry that pair's first feed entry
 * parsed from a nested JSON object. fromJSON sets firstFeedId from the id of that parsed entry.
 */
package com.ralvevan.android.hzb.entity;

import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "QuestionUserFeed")
public class QuestionUserFeed extends BaseEntity {

    @com.c.a.c.a.b(column = "questionId")
    public long questionId;

    @com.c.a.c.a.b(column = "userId")
    public long userId;

    @com.c.a.c.a.b(column = "firstFeedId")
    public long firstFeedId;

    @com.c.a.c.a.b(column = "createAt")
    public Calendar createAt;

    /**
     * This field has no annotation. Its id is copied into firstFeedId by fromJSON.
     */
    public QuestionFeed firstFeed;

    public static QuestionUserFeed fromJSON(JSONObject json) {
        QuestionUserFeed feed = new QuestionUserFeed();

        feed._id = json.optLong("_id");
        feed.questionId = json.optLong("questionId");
        feed.userId = json.optLong("user");
        feed.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));

        // If the key is missing or its value is not a JSON object, optJSONObject gives null, so
        // firstFeed stays null and firstFeedId stays 0.
        if (json.has("firstFeed")) {
            JSONObject firstFeed = json.optJSONObject("firstFeed");
            if (firstFeed != null) {
                feed.firstFeed = QuestionFeed.fromJSON(firstFeed);
                feed.firstFeedId = feed.firstFeed._id;
            }
        }

        return feed;
    }
}
