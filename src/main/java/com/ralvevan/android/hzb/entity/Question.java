/*
 * Holds one question: asker, text, coin amount, creation time, accepted answerer and the ids of
 * users who answered. The answerer ids arrive as one string, and setAnswererString stores that
 * string and passes it to the answerers IdList, so the two stay in step. fromJSON builds an
 * instance from a JSON object through that setter. getUserIds gathers every user id the question
 * mentions, and wrapAsFeed turns the question into a new-ask QuestionFeed.
 */
package com.ralvevan.android.hzb.entity;

import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "questions")
public class Question extends BaseEntity {

    public static final int MEDIA_TYPE_TEXT = 0;

    @com.c.a.c.a.b
    public int mediaType;

    @com.c.a.c.a.b
    public String question;

    /**
     * This is the parsed form of answererString and is filled by setAnswererString through
     * setContent, so write to it through that setter.
     */
    public IdList answerers;

    @com.c.a.c.a.b
    private String answererString;

    @com.c.a.c.a.b
    public long bestAnswerer;

    @com.c.a.c.a.b(column = "userId")
    public long userId;

    @com.c.a.c.a.b(column = "coin")
    public int coin;

    @com.c.a.c.a.b(column = "createAt")
    public Calendar createAt;

    /**
     * answerers is created here, so it is never null before setAnswererString runs.
     */
    public Question() {
        answerers = new IdList();
    }

    public void setAnswererString(String answererString) {
        this.answererString = answererString;
        answerers.setContent(answererString);
    }

    public String getAnswererString() {
        return answererString;
    }

    public int getAnswererCount() {
        return answerers.size();
    }

    public boolean isAnswerAccepted() {
        // bestAnswerer holds INVALID_ID until an answer is accepted, and fromJSON uses that same
        // value as its default when the key is absent.
        return bestAnswerer != INVALID_ID;
    }

    public static Question fromJSON(JSONObject json) {
        Question question = new Question();

        question._id = json.optLong("_id");
        question.userId = json.optLong("user");
        // A missing createAt becomes a calendar built from 0 ms, not null.
        question.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        question.mediaType = json.optInt("mediaType");
        question.question = json.optString("question");
        question.coin = json.optInt("coin");
        question.bestAnswerer = json.optLong("bestAnswerer", INVALID_ID);
        // This goes through the setter so that answerers is filled too; optString gives an empty
        // string when the key is missing.
        question.setAnswererString(json.optString("answerers"));

        return question;
    }

    public Set<Long> getUserIds() {
        Set<Long> ids = new HashSet<Long>();
        ids.add(userId);
        // bestAnswerer is added even when it is INVALID_ID. The HashSet keeps one copy of an id
        // that appears more than once, such as an asker who also answered.
        ids.add(bestAnswerer);

        for (Long id : answerers) {
            ids.add(id);
        }

        return ids;
    }

    /**
     * Takes the union of getUserIds over each question; an empty list gives an empty set.
     */
    public static Set<Long> getUserIds(List<Question> questions) {
        Set<Long> ids = new HashSet<Long>();

        for (Question question : questions) {
            ids.addAll(question.getUserIds());
        }

        return ids;
    }

    public final QuestionFeed wrapAsFeed() {
        QuestionFeed feed = new QuestionFeed();
        // The feed gets INVALID_ID for its own id and user, takes the question text as its
        // content, and shares this question's Calendar object for createAt rather than a copy.
        feed._id = INVALID_ID;
        feed.questionId = _id;
        feed.userId = INVALID_ID;
        feed.type = QuestionFeed.TYPE_NEW_ASK;
        feed.feed = question;
        feed.createAt = createAt;
        return feed;
    }

    /**
     * Sorts questions by _id, highest first.
     */
    public static final Comparator<Question> idComparator = new QuestionIdDescComparator();
}
