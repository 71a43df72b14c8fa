/*
 * Holds a student's name, class id and creation time; fromJSON builds one from a JSON object.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "Student")
public class Student extends BaseEntity {

    @com.c.a.c.a.b
    public String name;

    @com.c.a.c.a.b(column = "classId")
    public long classId;

    /**
     * Unlike name and classId, createAt carries no annotation.
     */
    public Calendar createAt;

    @NonNull
    public static Student fromJSON(JSONObject json) {
        Student student = new Student();

        student._id = json.optLong("_id");
        student.name = json.optString("name");
        student.classId = json.optLong("classId");
        // Missing keys give an empty name, classId 0 and a calendar at 0 ms. The result is a new
        // object and never null.
        student.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));

        return student;
    }

}
