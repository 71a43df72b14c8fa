/*
 * Gathers teachers, students, one admin and a list of student admins, all parsed from a single
 * JSON object by fromJson. After fromJson, teachers and students are always non-null lists. admin
 * and student_admin stay null when their keys are absent or hold the wrong JSON type.
 */
package com.ralvevan.android.hzb.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachersAndStudents extends BaseEntity {

    public List<Teacher> teachers;

    public List<Student> students;

    /**
     * Parsed with Teacher.fromJSON from the admin object.
     */
    public Teacher admin;

    public List<Teacher> student_admin;

    public static TeachersAndStudents fromJson(JSONObject json) {
        TeachersAndStudents item = new TeachersAndStudents();

        item.teachers = new ArrayList<Teacher>();
        item.students = new ArrayList<Student>();

        JSONArray teachers = json.optJSONArray("teachers");
        JSONArray students = json.optJSONArray("students");

        // The null check sits in the loop condition, so a missing array just skips the loop and
        // leaves the list empty.
        for (int i = 0; teachers != null && i < teachers.length(); ++i) {
            Teacher teacher = Teacher.fromJSON(teachers.optJSONObject(i));
            item.teachers.add(teacher);
        }

        for (int i = 0; students != null && i < students.length(); ++i) {
            Student student = Student.fromJSON(students.optJSONObject(i));
            item.students.add(student);
        }

        JSONObject admin = json.optJSONObject("admin");
        if (admin != null) {
            item.admin = Teacher.fromJSON(admin);
        }
        JSONArray studentAdmins = json.optJSONArray("student_admin");
        if (studentAdmins != null) {
            // The list is created only when the array exists, so callers must treat null
            // differently from an empty list.
            item.student_admin = new ArrayList<Teacher>();
            for (int i = 0; i < studentAdmins.length(); ++i) {
                item.student_admin.add(Teacher.fromJSON(studentAdmins.optJSONObject(i)));
            }
        }

        return item;
    }

}
