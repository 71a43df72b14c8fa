/*
 * Holds a user's profile, balances, class and kid memberships, teacher ranking and notification
 * settings. Several values arrive as strings and are kept next to a parsed form: setIconImgString
 * fills icon, setTeacherRankingString fills teacherRanking, setKidString fills kids and
 * setKlassString fills classes. Writes must therefore go through those setters, and fromJSON uses
 * them too. The other methods answer questions about the user: teacher or parent type, parenthood
 * in a class, a shared class with another user, and gender labels.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import com.ralvevan.android.hzb.entity.list.KidList;
import com.ralvevan.android.hzb.entity.list.KlassList;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.util.CommonUtils;
import com.ralvevan.android.hzb.util.JsonUtils;
import com.ralvevan.android.hzb.util.pinyin.Pinyinizable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "User")
public class User extends BaseEntity implements Pinyinizable {

    /**
     * Read from the JSON key v.
     */
    @com.c.a.c.a.b(column = "v")
    public int version;

    @com.c.a.c.a.b
    public String mobile;

    @com.c.a.c.a.b
    private String name;

    @com.c.a.c.a.b
    public int type;

    @com.c.a.c.a.b
    public int gender;

    @com.c.a.c.a.b
    public Calendar birthday;

    @com.c.a.c.a.b
    public int coin;

    @com.c.a.c.a.b
    public double cash;

    @com.c.a.c.a.b
    public String signature;

    @com.c.a.c.a.b
    public String area;

    @com.c.a.c.a.b
    public String schoolName;

    @com.c.a.c.a.b
    public String className;

    /**
     * This is a boxed Integer, so it can be null on an instance not built by fromJSON; fromJSON
     * always stores a number here, 0 when the key is absent.
     */
    @com.c.a.c.a.b(column = "smsTimes")
    public Integer smsTimes;

    @com.c.a.c.a.b(column = "createAt")
    public Calendar createAt;

    /**
     * Parsed from iconImgString by setIconImgString.
     */
    public RemoteImage icon;

    @com.c.a.c.a.b
    private String iconImgString;

    /**
     * classes and kids are created in the constructor, so they are never null before
     * setKlassString and setKidString load them.
     */
    public KlassList classes;

    public KidList kids;

    /**
     * This is the parsed form of teacherRankingString; it stays null until setTeacherRankingString
     * gets a non-null string.
     */
    @com.c.a.c.a.i
    public TeacherRanking teacherRanking;

    @com.c.a.c.a.b
    public String teacherRankingString;

    @com.c.a.c.a.i
    public boolean isContact;

    /**
     * getRelatedUserIds collects this value across a list of users.
     */
    @com.c.a.c.a.b
    public long serviceUserId;

    @com.c.a.c.a.b(column = "classId")
    public long classId;

    @com.c.a.c.a.b
    private String kidString;

    @com.c.a.c.a.b
    private String klassString;

    /**
     * Each notify field holds NOTIFY_ENABLED or NOTIFY_DISABLED as read by fromJSON. Without a
     * notification object in the JSON, all three stay 0, which equals NOTIFY_DISABLED.
     */
    @com.c.a.c.a.b
    public int notifyMessage;

    @com.c.a.c.a.b
    public int notifyComplaining;

    @com.c.a.c.a.b
    public int notifyQA;

    /**
     * Values for type, tested by isTeacher and isParent.
     */
    public static final int TYPE_TEACHER = 0;
    public static final int TYPE_PARENT = 1;

    private static final int NOTIFY_DISABLED = 0;
    private static final int NOTIFY_ENABLED = 1;

    public User() {
        classes = new KlassList();
        kids = new KidList();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns getName unchanged. getPinyinizableText calls this, so changing it also changes the
     * pinyin text.
     */
    public String getDisplayName() {
        return getName();
    }

    public String getIconImgString() {
        return iconImgString;
    }

    public void setIconImgString(String iconImgString) {
        this.iconImgString = iconImgString;
        // Each call parses the string again through JsonUtils.stringToObject and
        // RemoteImage.fromJSON and replaces icon.
        icon = RemoteImage.fromJSON(JsonUtils.stringToObject(this.iconImgString));
    }

    public void setTeacherRankingString(String teacherRanking) {
        teacherRankingString = teacherRanking;

        // A null string keeps any earlier teacherRanking object. fromJSON passes the result of
        // optString, which is never null.
        if (teacherRanking != null) {
            this.teacherRanking = TeacherRanking.fromJSON(JsonUtils.stringToObject(teacherRanking));
        }
    }

    public String getTeacherRankingString() {
        return teacherRankingString;
    }

    public String getKlassString() {
        return klassString;
    }

    public void setKlassString(String classString) {
        // Updates the raw string and classes together, so getKlassString and classes agree.
        this.klassString = classString;
        this.classes.setContent(classString);
    }

    public Integer getSmsTimes() {
        return smsTimes;
    }

    public void setSmsTimes(Integer smsTimes) {
        this.smsTimes = smsTimes;
    }

    public String getKidString() {
        return kidString;
    }

    public void setKidString(String kidString) {
        this.kidString = kidString;
        // Updates kidString and kids together, so getKid and isClassParent see the same kids the
        // string holds.
        this.kids.setContent(kidString);
    }

    public boolean isTeacher() {
        return type == TYPE_TEACHER;
    }

    public boolean isParent() {
        return type == TYPE_PARENT;
    }

    public static boolean isTeacher(int type) {
        return type == TYPE_TEACHER;
    }

    public static boolean isParent(int type) {
        return type == TYPE_PARENT;
    }

    @NonNull
    public static User fromJSON(JSONObject json) {
        User user = new User();

        // Missing keys give 0, an empty string or false, except classId, which defaults to
        // INVALID_ID.
        user._id = json.optLong("_id");
        user.version = json.optInt("v");
        user.mobile = json.optString("mobile");
        user.name = json.optString("name");
        user.type = json.optInt("type");
        user.gender = json.optInt("gender");
        // birthday stays null when its key is absent, whereas createAt falls back to 0 ms.
        if (json.has("birthday")) {
            user.birthday = CommonUtils.createCalendarByMillis(json.optLong("birthday", 0));
        }
        user.coin = json.optInt("coin");
        // optDouble gives NaN, not 0, when cash is absent.
        user.cash = json.optDouble("cash");
        // When icon is absent an empty string is passed, and it still goes through the setter, so
        // icon is always rebuilt.
        user.setIconImgString(json.optString("icon", ""));
        user.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));
        user.signature = json.optString("signature");
        user.classId = json.optLong("classId", INVALID_ID);
        user.schoolName = json.optString("schoolName");
        user.serviceUserId = json.optLong("serviceUserId");
        user.area = json.optString("area");
        user.className = json.optString("className");
        // These setters also parse their strings into teacherRanking, kids and classes.
        user.setTeacherRankingString(json.optString("teacherRanking"));
        user.setKidString(json.optString("kids"));
        user.setKlassString(json.optString("classes"));
        user.isContact = json.optBoolean("isContact");
        // The int is autoboxed, so smsTimes is never null after fromJSON.
        user.smsTimes = json.optInt("smsTimes");

        JSONObject notification = json.optJSONObject("notification");
        if (notification != null) {
            // Within a present notification object, a missing key defaults to NOTIFY_ENABLED.
            user.notifyMessage = notification.optInt("message", NOTIFY_ENABLED);
            user.notifyComplaining = notification.optInt("complaining", NOTIFY_ENABLED);
            user.notifyQA = notification.optInt("q_a", NOTIFY_ENABLED);
        }

        return user;
    }

    @Override
    @NonNull
    public String getPinyinizableText() {
        return getDisplayName();
    }

    /**
     * True only for a parent who has a kid whose classId matches; a teacher always gets false.
     */
    public boolean isClassParent(long classId) {
        if (type == TYPE_PARENT && kids != null) {
            for (Kid kid : kids) {
                if (kid.classId == classId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gathers this user's class ids from both classes and kids, but anotherUser's only from
     * classes, and returns true on the first shared id. For example, if this user has a kid with
     * classId 5 and anotherUser has a Klass with _id 5, the result is true.
     */
    public boolean isInClasses(User anotherUser) {
        List<Long> allKlassIds = new ArrayList<Long>();

        for (Klass klass : this.classes) {
            allKlassIds.add(klass._id);
        }

        for (Kid kid : this.kids) {
            allKlassIds.add(kid.classId);
        }

        List<Long> anotherKlassIds = new ArrayList<Long>();
        for (Klass klass : anotherUser.classes) {
            anotherKlassIds.add(klass._id);
        }

        for (Long id : allKlassIds) {
            for (Long anotherId : anotherKlassIds) {
                // Compares longValue, because == on two Long objects would compare references.
                if (anotherId.longValue() == id.longValue()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Collects each user's serviceUserId into a set, so a repeated id appears once; an empty list
     * gives an empty set.
     */
    public static Set<Long> getRelatedUserIds(List<User> users) {
        Set<Long> ids = new HashSet<Long>();

        for (User user : users) {
            ids.add(user.serviceUserId);
        }

        return ids;
    }

    /**
     * Returns a fixed label for GENDER_MALE and for GENDER_FEMALE, and an empty string for any
     * other value, including 0 when gender is missing from the JSON.
     */
    public static String getGenderString(int gender) {
        switch (gender) {
        case GENDER_MALE:
            return "\u7537";
        case GENDER_FEMALE:
            return "\u5973";
        default:
            return "";
        }
    }

    public String getGenderString() {
        return getGenderString(gender);
    }

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Returns the first kid, or null when the user has none.
     */
    public Kid getKid() {
        if (this.kids.size() == 0) {
            return null;
        } else {
            return this.kids.get(0);
        }
    }

}
