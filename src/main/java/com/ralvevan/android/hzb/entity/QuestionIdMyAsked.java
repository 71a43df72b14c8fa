/*
 * Declares no members, so its state is what BaseEntity defines.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdMyAsked")
public class QuestionIdMyAsked extends BaseEntity {
}
