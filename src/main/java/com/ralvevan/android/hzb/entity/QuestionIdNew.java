/*
 * Adds no fields or methods beyond what BaseEntity provides.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdNew")
public class QuestionIdNew extends BaseEntity {
}
