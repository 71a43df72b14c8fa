/*
 * Represents a class that is built from JSON and checked against the signed-in account. Members
 * are kept twice: as the raw memberString and as a parsed IdList. setMemberString keeps the two in
 * step, so fromJSON routes the "members" value through it instead of assigning the list directly.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.c.a.c.a.i;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.entity.list.IdList;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

@h(name = "Class")
public class Klass extends BaseEntity implements Serializable {

    @b
    public String name;

    @b
    public String schoolName;

    /**
     * Raw member text that the members list was last parsed from; only setMemberString changes it.
     */
    @b
    private String memberString;

    @i
    public IdList members = new IdList();

    @b
    public String area;

    @b
    public long teacherId;

    @b
    public long chatId;

    @b(column = "createAt")
    public Calendar createAt;

    /**
     * Appends to the parsed list only; memberString keeps its earlier text.
     */
    public void addMembers(long memberId) {
        members.add(memberId);
    }

    public void setMemberString(String memberString) {
        this.memberString = memberString;
        members = new IdList(memberString);
    }

    public String getMemberString() {
        return memberString;
    }

    /**
     * The current class is the signed-in user's classId.
     */
    public boolean isCurrentClass() {
        // Compares the signed-in user's classId with this object's _id, not with any other id
        // field.
        return AccountManager.getCurrentAccountUser().classId == _id;
    }

    @NonNull
    public static Klass fromJSON(JSONObject object) {
        Klass c = new Klass();
        c._id = object.optLong("_id");
        c.name = object.optString("name");
        c.schoolName = object.optString("schoolName");
        // When "members" is absent, optString gives an empty string, and members is rebuilt from
        // that.
        c.setMemberString(object.optString("members"));
        c.area = object.optString("area");
        c.teacherId = object.optLong("teacherId");
        c.chatId = object.optLong("chatId");
        // Passes 0 millis when "createAt" is absent, so createAt still receives a Calendar.
        c.createAt = CommonUtils.createCalendarByMillis(object.optLong("createAt", 0));
        return c;
    }
}
