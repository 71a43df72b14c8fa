/*
 * Holds a praise record: an image url with width and height, text, a creation time, and sender,
 * receiver and class ids. It declares its own boxed _id and does not extend BaseEntity. It can be
 * filled all at once by the nine-value constructor, or built empty and filled through setters,
 * which is how fromJson works.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.c.a.c.a.h;
import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

@h(name = "PraiseInfo")
public class PraiseInfo {

    /**
     * Boxed, so it can be null after the empty constructor; fromJson always sets a value, 0 when
     * the key is missing.
     */
    @b(column = "_id")
    private Long _id;

    @b(column = "url")
    private String url;

    @b(column = "text")
    private String text;

    @b(column = "createAt")
    private Calendar createAt;

    @b(column = "sendUser")
    private Long sendUser;

    @b(column = "classId")
    private Long classId;

    @b(column = "recvUser")
    private Long recvUser;

    /**
     * width and height are primitive ints, so an unset record reads 0, never null.
     */
    @b(column = "width")
    private int width;

    @b(column = "height")
    private int height;

    /**
     * Leaves every field at its default: null for object fields and 0 for width and height.
     */
    public PraiseInfo(){
    }

    /**
     * Copies the nine values in order without checks; nulls are kept as given.
     */
    public PraiseInfo(Long _id,String url,String text,Calendar createAt,Long sendUser,Long classId,Long recvUser,int width,int height){
        this._id = _id;
        this.url = url;
        this.text = text;
        this.createAt = createAt;
        this.sendUser = sendUser;
        this.classId = classId;
        this.recvUser = recvUser;
        this.width = width;
        this.height = height;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Calendar getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Calendar createAt) {
        this.createAt = createAt;
    }

    public Long getSendUser() {
        return sendUser;
    }

    public void setSendUser(Long sendUser) {
        this.sendUser = sendUser;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Long getRecvUser() {
        return recvUser;
    }

    public void setRecvUser(Long recvUser) {
        this.recvUser = recvUser;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * Fills each field through its setter. Missing numeric keys become 0 and missing text becomes
     * an empty string. A missing "createAt" passes 0 millis, so createAt is always a Calendar.
     */
    public static PraiseInfo fromJson(JSONObject object) {
        PraiseInfo praiseInfo = new PraiseInfo();
        praiseInfo.set_id(object.optLong("_id"));
        praiseInfo.setUrl(object.optString("url"));
        praiseInfo.setText(object.optString("text"));
        praiseInfo.setCreateAt(CommonUtils.createCalendarByMillis(object.optLong("createAt")));
        praiseInfo.setSendUser(object.optLong("sendUser"));
        praiseInfo.setClassId(object.optLong("classId"));
        praiseInfo.setRecvUser(object.optLong("recvUser"));
        praiseInfo.setWidth(object.optInt("width"));
        praiseInfo.setHeight(object.optInt("height"));
        return praiseInfo;
    }

}
