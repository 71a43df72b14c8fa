/*
 * Numeric error codes shared with ApiException, grouped in bands. Codes 8000–8999 are business
 * errors that pass through unchanged. The 1000s cover client-side failures and the 2000s I/O
 * failures. The 3000s hold a raw code plus 3000, and codes from 10000 up are unclassified or
 * fatal.
 */
package com.ralvevan.android.hzb.error;

public interface ErrorCodes {

    public static final int NO_ERROR = 0;
    public static final int UNKNOWN_STATUS = 1;

    public static final int MAX_ERROR_CODE = 200000;

    public static final int INVALID_PARAMETER = 8000;
    /**
     * Has the same value, 8000, as INVALID_PARAMETER, so the two cannot both be case labels in one
     * switch.
     */
    public static final int INVALID_PARAMETER_ALIAS = 8000;
    public static final int MOBILE_ALREADY_BOUND = 8001;
    public static final int BAD_SMS_VCODE = 8002;
    public static final int OBJECT_NOT_FOUND = 8003;
    public static final int BAD_USER_TYPE = 8004;
    public static final int NO_CLASS = 8005;
    public static final int NOT_MY_CLASS = 8006;
    public static final int DUPLICATED_NAME = 8007;
    public static final int BAD_CHAT_TYPE = 8008;
    public static final int NOT_CHAT_MEMBER = 8009;
    public static final int NOT_CHAT_OWNER = 8010;
    public static final int IN_BLACKLIST = 8011;
    public static final int COIN_NOT_ENOUGH = 8012;
    public static final int NOT_QUESTION_ANSWERER = 8013;
    public static final int NOT_QUESTION_ASKER = 8014;
    public static final int STRANGER_CHAT_LIMIT = 8015;
    public static final int BUSINESS_ERROR_MAX = 8999;

    public static final int ERROR_UNKNOWN = 1000;
    public static final int OUT_OF_MEMORY = 1001;

    public static final int CLIENT_ERROR_LIMIT = 1500;
    public static final int CLIENT_ERROR_RANGE_END = 1999;

    public static final int IO_ERROR = 2000;
    public static final int IO_ERROR_RANGE_END = 2999;

    /**
     * ApiException adds this to codes outside 0 and 8000–8999, so 3400–3404 correspond to raw
     * codes 400–404 and 3500 to a raw 500.
     */
    public static final int NETWORK_ERROR_BASE = 3000;
    public static final int NETWORK_STATUS_LIMIT = 3200;

    public static final int NETWORK_SOCKET_ERROR = 3206;
    public static final int BAD_PARAM = 3400;
    public static final int UNAUTHORIZED = 3401;
    public static final int FORBIDDEN = 3403;
    public static final int NOT_FOUND = 3404;
    /**
     * Together with INVALID_PARAMETER, this bounds the band that ApiException shows with the
     * server-error text: 3500 through 7999.
     */
    public static final int SERVER_ERROR_START = 3500;
    public static final int CUSTOM_ERROR_BASE = 3600;
    public static final int UNKNOWN_CLIENT_ERROR = 3601;
    public static final int EXCEPTION_OTHER = 3602;
    public static final int ERROR_OTHER = 3603;
    public static final int NETWORK_SERVER_RANGE_END = 3999;
    public static final int SERVER_ERROR_BASE = 4000;
    public static final int SERVER_ERROR_RETRY = 4001;

    public static final int UNCLASSIFIED_ERROR = 10000;
    public static final int UNCLASSIFIED_ERROR_ALT = 10001;

    public static final int FATAL_ERROR = 11000;
}
