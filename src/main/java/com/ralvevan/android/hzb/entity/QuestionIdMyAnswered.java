/*
 * Adds nothing of its own; its fields are those of BaseEntity.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdMyAnswered")
public class QuestionIdMyAnswered extends BaseEntity {
}
