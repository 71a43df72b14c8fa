/*
 * Holds a teacher's name, class id and creation time; fromJSON builds one from a JSON object.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import com.ralvevan.android.hzb.util.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;

@com.c.a.c.a.h(name = "Teacher")
public class Teacher extends BaseEntity {

    @com.c.a.c.a.b
    public String name;

    @com.c.a.c.a.b(column = "classId")
    public long classId;

    /**
     * Unlike name and classId, this field has no annotation.
     */
    public Calendar createAt;

    @NonNull
    public static Teacher fromJSON(JSONObject json) {
        Teacher teacher = new Teacher();

        teacher._id = json.optLong("_id");
        teacher.name = json.optString("name");
        teacher.classId = json.optLong("classId");
        // Missing keys give an empty name, classId 0 and a calendar at 0 ms. A new object is
        // always returned.
        teacher.createAt = CommonUtils.createCalendarByMillis(json.optLong("createAt", 0));

        return teacher;
    }

}
