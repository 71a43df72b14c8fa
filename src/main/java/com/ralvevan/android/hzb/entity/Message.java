/*
 * Models a class message, either parsed from server JSON or created locally as a pending draft.
 * Topping is encoded by shifting createAt far into the future and keeping the true time in
 * realCreateAt. fromJSON, createDraft and setTopped all apply this shift, and getDisplayCreateAt
 * undoes it. Several id lists are each stored as a raw string plus a parsed list, kept in step by
 * their setters. The is* checks compare those lists or userId against the current account id.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.c.a.c.a.i;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.entity.list.ImageList;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@h(name = "messages")
public class Message extends BaseEntity {

    /**
     * The int product 20*365*24*60*60 is 630,720,000, which still fits in an int. Multiplying by
     * 1000L makes it long: 630,720,000,000 ms, about twenty 365-day years.
     */
    private static final long TOP_MESSAGE_CREATE_AT_TRICK = 20 * 365 * 24 * 60 * 60 * 1000L;

    public static final int TYPE_POST = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_HOMEWORK = 3;
    public static final int TYPE_RECORD = 4;

    public static final int STATUS_PUBLISHED = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ERROR = 10;

    public static final Comparator<Message> createAtComparator = new MessageCreateAtDescComparator();

    @b(column = "userId")
    public long userId;

    @b(column = "type")
    public Integer type;

    @b(column = "classId")
    public long classId;

    /**
     * Holds a STATUS_ constant: createDraft sets PENDING and fromJSON sets PUBLISHED.
     */
    @b(column = "publishStatus")
    public int status;

    /**
     * 0 means the message is not a draft. createDraft stores the creation millis here, which is
     * always non-zero.
     */
    @b(column = "draftId")
    public long draftId = 0;

    /**
     * 1 means topped. isTopped and getDisplayCreateAt treat every other value as not topped.
     */
    @b(column = "top")
    public int top;

    @b
    public String title;

    @b(column = "sendsms")
    public int sendsms;

    /**
     * The true creation time while the message is topped; null otherwise.
     */
    @b(column = "realCreateAt")
    public Calendar realCreateAt;

    @b(column = "createAt")
    public Calendar createAt;

    @NonNull
    public Calendar getDisplayCreateAt() {
        // Falls back to createAt when realCreateAt is null, even if top is 1.
        return top == 1 && realCreateAt != null ? realCreateAt : createAt;
    }

    public boolean isTopped() {
        return top == 1 ? true : false;
    }

    /**
     * Requires createAt to be non-null, and calls must alternate true and false. Example: createAt
     * 1,000 ms becomes realCreateAt, and createAt becomes 630,720,001,000 ms. Calling false
     * restores 1,000 and clears realCreateAt. A second true in a row would save the already
     * shifted time as realCreateAt.
     */
    public void setTopped(boolean topped) {
        if (topped) {
            top = 1;
            realCreateAt = createAt;
            createAt = CommonUtils.createCalendarByMillis(createAt.getTimeInMillis() + TOP_MESSAGE_CREATE_AT_TRICK);
        } else {
            top = 0;
            createAt = realCreateAt;
            realCreateAt = null;
        }
    }

    public boolean isSendsms() {
        return sendsms == 1 ? true : false;
    }

    public void setSendsms(boolean send_sms) {
        if (send_sms) {
            sendsms = 1;
        } else {
            sendsms = 0;
        }
    }

    @b
    public String text;

    @b(column = "messageDate")
    public Calendar messageDate;

    @b
    private String imageString;

    @i
    public ImageList images = new ImageList();

    /**
     * Like addReceipt and addLove, this changes only the parsed list; the matching string field is
     * not rebuilt.
     */
    public void addFavorites(long favoriteId) {
        favorites.add(favoriteId);
    }

    @b
    private String favoriteString;

    @i
    public IdList favorites = new IdList();

    /**
     * Replaces the whole favorites list with a fresh parse of the given string.
     */
    public void setFavoriteString(String favoriteString) {
        this.favoriteString = favoriteString;
        favorites = new IdList(favoriteString);
    }

    public String getFavoriteString() {
        return favoriteString;
    }

    public void addReceipt(long receiptId) {
        receipts.add(receiptId);
    }

    @b
    private String receiptsString;

    @i
    public IdList receipts = new IdList();

    public void setReceiptsString(String receiptsString) {
        this.receiptsString = receiptsString;
        receipts = new IdList(receiptsString);
    }

    public String getReceiptsString() {
        return receiptsString;
    }

    public void addLove(long loveId) {
        loves.add(loveId);
    }

    @b
    private String loveString;

    @i
    public IdList loves = new IdList();

    public void setLoveString(String loveString) {
        this.loveString = loveString;
        loves = new IdList(loveString);
    }

    public String getLoveString() {
        return loveString;
    }

    @b
    private String participantString;

    @i
    public IdList participants = new IdList();

    @b
    public int commentCount;

    /**
     * Stays null until fromJSON fills it.
     */
    @i
    public List<MessageComment> comments;

    /**
     * The parameter feeds the participants list, which isAttended and getAttendants read.
     */
    public void setParticipantString(String attendantIdString) {
        this.participantString = attendantIdString;
        participants = new IdList(attendantIdString);
    }

    public String getParticipantString() {
        return participantString;
    }

    /**
     * Unlike the id lists, images keeps its own ImageList object and only replaces its content.
     */
    public void setImageString(String imageString) {
        this.imageString = imageString;
        images.setContent(imageString);
    }

    public String getImageString() {
        return imageString;
    }

    /**
     * True only when the current account id is in receipts; isLoved and isAttended do the same for
     * loves and participants.
     */
    public boolean isReceipted() {
        return receipts.contains(AccountManager.getCurrentAccountId());
    }

    public boolean isLoved() {
        return loves.contains(AccountManager.getCurrentAccountId());
    }

    public boolean isAttended() {
        return participants.contains(AccountManager.getCurrentAccountId());
    }

    public boolean isDraft() {
        return draftId != 0;
    }

    public boolean isMine() {
        return userId == AccountManager.getCurrentAccountId();
    }

    @b
    public String draftImageString;

    @i
    public List<LocalImage> draftImages;

    /**
     * Parses only when isDraft is true, so draftId must be set before this call. Null gives an
     * empty list. Each array element is read as a string and turned into a LocalImage. A string
     * that is not a JSON array leaves draftImages unchanged, and only the stack trace is printed.
     */
    public void setDraftImageString(String draftImageString) {
        this.draftImageString = draftImageString;
        if (this.isDraft()) {
            if (draftImageString == null) {
                this.draftImages = new ArrayList<LocalImage>(1);
            } else {
                JSONArray jsonRoot = null;
                try {
                    jsonRoot = new JSONArray(draftImageString);
                    this.draftImages = new ArrayList<LocalImage>();
                    String jsonString;
                    for (int i = 0; i < jsonRoot.length(); i++) {
                        jsonString = jsonRoot.optString(i);
                        this.draftImages.add(LocalImage.fromJSONString(jsonString));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getDraftImageString() {
        // Built lazily: only when the string is empty and the message is a draft. Each draft image
        // becomes an object {"id", "data": path}, and the result is cached in draftImageString.
        // draftImages must be non-null at this point.
        if (TextUtils.isEmpty(draftImageString) && isDraft()) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (LocalImage localImage : draftImages) {
                    JSONObject object = new JSONObject();
                    object.put("id", localImage.id);
                    object.put("data", localImage.path);
                    jsonArray.put(object);
                }
                draftImageString = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return draftImageString;
    }

    public static Message createDraft(int type,
                                      boolean topped,
                                      String content,
                                      List<String> imagePathList,
                                      Calendar messageDate,
                                      boolean send_sms,
                                      long classId,
                                      String title) {
        // 1. create temp id
        long tempMessageId;
        // The current millis serve as both draftId and _id, so isDraft is true and the id is
        // unique unless two drafts share a millisecond.
        Message message = new Message();
        Calendar now = Calendar.getInstance();
        tempMessageId = now.getTimeInMillis();
        message.draftId = tempMessageId;

        // 2. fill up Message data
        message._id = tempMessageId;
        message.userId = AccountManager.getCurrentAccountId();

        message.type = type;
        message.top = topped ? 1 : 0;
        message.sendsms = send_sms ? 1 : 0;
        message.text = content;
        message.classId = classId;
        message.title = title;
        if (topped) {
            // Example: now = 5,000 ms gives createAt 630,720,005,000 ms, with realCreateAt = now.
            // This matches what setTopped(true) would give.
            message.createAt = CommonUtils.createCalendarByMillis(tempMessageId + TOP_MESSAGE_CREATE_AT_TRICK);
            message.realCreateAt = now;
        } else {
            message.createAt = now;
        }

        List<LocalImage> allImages = new ArrayList<LocalImage>();
        // imagePathList must be non-null. Each path becomes a LocalImage that is not stored, and
        // draftImageString stays unset until getDraftImageString builds it.
        for (String path : imagePathList) {
            allImages.add(LocalImage.newNonStoredInstance(path));
        }
        message.draftImages = allImages;

        message.messageDate = messageDate;
        message.status = STATUS_PENDING;

        return message;
    }

    public static Message fromJSON(JSONObject jsonObject) {
        Message message = new Message();
        message._id = jsonObject.optLong("_id");
        // The author id comes from the "user" key. Missing numeric keys give 0.
        message.userId = jsonObject.optLong("user");
        message.classId = jsonObject.optLong("classId");
        message.top = jsonObject.optInt("top");
        message.sendsms = jsonObject.optInt("sendsms");
        message.title = jsonObject.optString("title");
        long createAtMillis = jsonObject.optLong("createAt");
        // Applies the same topped shift as setTopped, so topped server messages and topped local
        // ones order the same way.
        if (message.top == 1) {
            message.realCreateAt = CommonUtils.createCalendarByMillis(createAtMillis);
            message.createAt = CommonUtils.createCalendarByMillis(createAtMillis + TOP_MESSAGE_CREATE_AT_TRICK);
        } else {
            message.realCreateAt = null;
            message.createAt = CommonUtils.createCalendarByMillis(createAtMillis);
        }

        // optInt gives 0 when "type" is missing, so type is never null after parsing.
        message.type = jsonObject.optInt("type");
        message.text = jsonObject.optString("text");
        message.messageDate = CommonUtils.createCalendarByMillis(jsonObject.optLong("messageDate"));

        // Each missing list key gives an empty string, and the setter turns it into an empty list.
        message.setImageString(jsonObject.optString("images"));
        message.setFavoriteString(jsonObject.optString("favorites"));
        message.setLoveString(jsonObject.optString("loves"));
        message.setParticipantString(jsonObject.optString("participants"));
        message.setReceiptsString(jsonObject.optString("receipts"));

        message.commentCount = jsonObject.optInt("commentCount");
        message.comments = new ArrayList<MessageComment>();
        JSONArray commentsArray = jsonObject.optJSONArray("comments");
        if (commentsArray != null) {
            for (int i = 0, len = commentsArray.length(); i < len; i++) {
                MessageComment comment = MessageComment.fromJSON(commentsArray.optJSONObject(i));
                // Overrides any messageId the comment JSON carried, tying each comment to this
                // message's _id.
                comment.messageId = message._id;
                message.comments.add(comment);
            }
        }

        message.status = STATUS_PUBLISHED;
        return message;
    }

    /**
     * Looks up one user per participant id, in list order, through UserDao.
     */
    public List<User> getAttendants() {
        List<User> users = new ArrayList<User>();
        for(Long participantId : participants){
            users.add(UserDao.getUserById(participantId));
        }
        return users;
    }

}
