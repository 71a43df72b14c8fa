/*
 * Adds no fields or methods; its whole state is inherited from BaseEntity.
 */
package com.ralvevan.android.hzb.entity;

@com.c.a.c.a.h(name = "QuestionIdExpensive")
public class QuestionIdExpensive extends BaseEntity {
}
