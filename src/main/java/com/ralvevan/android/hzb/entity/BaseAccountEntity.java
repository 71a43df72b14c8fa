/*
 * Base for entities tagged with the account that is current when they are constructed. The account
 * id is stored as its decimal string, so id 42 becomes "42".
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.ralvevan.android.hzb.account.AccountManager;

public abstract class BaseAccountEntity extends BaseEntity {

    @b(column = ColumnNameDef.ACCOUNT_IDENTITY)
    public String accountString;

    public BaseAccountEntity() {
        this.accountString = buildAccountString(AccountManager.getCurrentAccountId());
    }

    public static String buildAccountString(long accountId) {
        return String.valueOf(accountId);
    }
}
