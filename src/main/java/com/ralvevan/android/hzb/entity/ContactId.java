package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.h;

/**
 * Like ChatId and ComplainingId, this adds nothing beyond the inherited _id.
 */
@h(name = "ContactId")
public class ContactId extends BaseEntity {
}
