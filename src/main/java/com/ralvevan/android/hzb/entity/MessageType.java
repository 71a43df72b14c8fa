/*
 * Pairs a numeric type code, which is fixed once constructed, with a public display label that
 * callers can overwrite.
 */
package com.ralvevan.android.hzb.entity;

/**
 * A message type choice of the new-message screen: the type code and its label.
 */
public class MessageType {

    private int type;

    public String name;

    public MessageType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
