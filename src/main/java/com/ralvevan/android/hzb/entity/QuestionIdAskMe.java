/*
 * Declares no members; everything it holds comes from BaseEntity.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdAskMe")
public class QuestionIdAskMe extends BaseEntity {
}
