/*
 * Shared string constants: field names such as _id, type and createAt, several of which are passed
 * as the column value of field annotations in these entities. BaseEntity implements the interface,
 * so every entity subclass can use them unqualified. EQUAL and IN hold operator text rather than
 * names.
 */
package com.ralvevan.android.hzb.entity;

public interface ColumnNameDef {

    String ID                               = "_id";
    String EQUAL                            = "=";
    String TOP                              = "top";
    String IN                               = "in";
    String TYPE                             = "type";
    String OWNER                            = "owner";

    /**
     * ========================================
     * 各个实体类常用字段
     * ========================================
     */
    String VERSION                          = "v";
    /**
     * REAL_CREATE_AT and CREATE_AT are distinct keys; the entities here use only CREATE_AT.
     */
    String REAL_CREATE_AT                   = "realCreateAt";
    String CREATE_AT                        = "createAt";
    String USER_NAME                        = "name";
    String CHAT_ID                          = "chatId";
    String DRAFT_ID                         = "draftId";
    String USER_ID                          = "userId";
    String COMPLAIN_ID                      = "complainingId";
    String FIRST_FEED_ID                    = "firstFeedId";
    String QUESTION_ID                      = "questionId";
    String ACCOUNT_IDENTITY                 = "accountIdentity";
    String CLASS_ID                         = "classId";
    String COIN                             = "coin";
    String PUBLISH_STATUS                   = "publishStatus";
    String MESSAGE_ID                       = "messageId";
    String MESSAGE_DATE                     = "messageDate";

}
