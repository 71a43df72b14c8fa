package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.h;

/**
 * Holds only the inherited _id and adds no fields of its own.
 */
@h(name = "ComplainingId")
public class ComplainingId extends BaseEntity {
}
