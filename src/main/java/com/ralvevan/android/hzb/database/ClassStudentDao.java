/*
 * Looks up and removes the Student rows of one class, both selecting on the classId column through
 * helpers inherited from DbFacade, with reads ordered by _id.
 */
package com.ralvevan.android.hzb.database;

import com.ralvevan.android.hzb.entity.Student;

import java.util.List;

public class ClassStudentDao extends DbFacade {

    public static List<Student> getClassStudents(long classId) {
        return getAll(com.c.a.c.c.f.from(Student.class)
                .where("classId", "=", classId)
                .orderBy("_id", true));
    }

    public static void deleteClassStudents(long classId) {
        delete(Student.class, com.c.a.c.c.i.b("classId", "=", classId));
    }
}
