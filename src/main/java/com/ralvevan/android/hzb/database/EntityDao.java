package com.ralvevan.android.hzb.database;

/**
 * Declares no members; everything it offers comes from DbFacade.
 */
public class EntityDao extends DbFacade {
}
