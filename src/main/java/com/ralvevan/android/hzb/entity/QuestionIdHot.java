/*
 * Declares no members; all of its state comes from BaseEntity.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdHot")
public class QuestionIdHot extends BaseEntity {
}
