/*
 * Looks up and removes the Teacher rows of one class, both selecting on the classId column through
 * helpers inherited from DbFacade, with reads ordered by _id.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.Teacher;

import java.util.List;

public class ClassTeacherDao extends DbFacade {

    public static List<Teacher> getClassTeachers(long classId) {
        return getAll(com.c.a.c.c.f.from(Teacher.class)
                .where("classId", "=", classId)
                .orderBy("_id", true));
    }

    public static void deleteClassTeachers(long classId) {
        delete(Teacher.class, com.c.a.c.c.i.b("classId", "=", classId));
    }
}
