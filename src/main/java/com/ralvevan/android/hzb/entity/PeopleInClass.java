/*
 * Holds a person in a class, read from JSON by fromJson and otherwise changed through plain
 * getters and setters. Besides the profile fields (name, mobile, type, gender, avatar, cash,
 * coin), it carries three notification flags taken from a nested "notification" object. Those
 * flags stay null when that object is absent. When the object is present, each missing key inside
 * it defaults to NOTIFY_ENABLED (1).
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

@h(name = "PeopleInClass")
public class PeopleInClass extends BaseEntity {
    /**
     * Default for a notification flag whose key is missing inside a present "notification" object.
     */
    private static final int NOTIFY_ENABLED = 1;
    private static final int NOTIFY_DISABLED = 0;

	@b(column = "name")
    private String name;

	@b(column = "mobile")
    private String mobile;

	@b(column = "type")
    private Integer type;

	@b(column = "gender")
    private Integer gender;

	@b(column = "createAt")
    private Calendar createAt;

	@b(column = "serviceUserId")
    private Long serviceUserId;

	@b(column = "classId")
    private Long classId;
	
	/**
	 * Kept as text, unlike coin, so fromJson copies whatever string the server sends.
	 */
	@b(column = "cash")
    private String cash;
	
	@b(column = "coin")
    private Integer coin;

    @b(column = "avatar")
    private String avatar;

    /**
     * message, complaining and q_a are null unless fromJson found a "notification" object, so
     * callers must allow for null.
     */
    @b(column = "message")
    private Integer message;

    @b(column = "complaining")
    private Integer complaining;
	
	@b(column = "q_a")
    private Integer q_a;

    public Integer getMessage() {
        return message;
    }

    public void setMessage(Integer message) {
        this.message = message;
    }

    public Integer getComplaining() {
        return complaining;
    }

    public void setComplaining(Integer complaining) {
        this.complaining = complaining;
    }

    public Integer getQ_a() {
        return q_a;
    }

    public void setQ_a(Integer q_a) {
        this.q_a = q_a;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Calendar getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Calendar createAt) {
		this.createAt = createAt;
	}

	public Long getServiceUserId() {
		return serviceUserId;
	}

	public void setServiceUserId(Long serviceUserId) {
		this.serviceUserId = serviceUserId;
	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @NonNull
    public static PeopleInClass fromJson(JSONObject object) {
        PeopleInClass c = new PeopleInClass();
        c._id = object.optLong("_id");
        c.name = object.optString("name");
        c.mobile = object.optString("mobile");
        // optInt and optLong give 0 for missing keys, so type, gender, serviceUserId and classId
        // are never null after fromJson.
        c.type = object.optInt("type");
        c.gender = object.optInt("gender");
        // A missing "createAt" passes 0 millis, so a Calendar is always created.
        c.createAt = CommonUtils.createCalendarByMillis(object.optLong("createAt", 0));
        c.serviceUserId = object.optLong("serviceUserId");
        c.classId = object.optLong("classId");
		c.cash = object.optString("cash");
		c.coin = object.optInt("coin");
        c.avatar = object.optString("avatar");
        // Example: {"notification":{"message":0}} gives message 0 with complaining and q_a 1. With
        // no "notification" key at all, all three stay null.
        JSONObject notification = object.optJSONObject("notification");
        if (notification != null) {
            c.message = notification.optInt("message", NOTIFY_ENABLED);
            c.complaining = notification.optInt("complaining", NOTIFY_ENABLED);
            c.q_a = notification.optInt("q_a", NOTIFY_ENABLED);
        }
        return c;
    }
}
