package com.ralvevan.android.hzb.database;

/**
 * Chats (sessions); declares no members, everything it offers comes from DbFacade.
 */
public class SessionDao extends DbFacade {
}
