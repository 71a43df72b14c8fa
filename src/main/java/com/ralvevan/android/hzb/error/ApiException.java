/*
 * Wraps a failure as an unchecked exception that carries a numeric code from ErrorCodes and a
 * message for the user. Each constructor either takes the code directly or derives it from the
 * cause with classifyException. It then either keeps the caller's message or looks one up in
 * string resources through resolveMessage. getCustomMessage falls back from that message to the
 * superclass message, which super(e) sets from the cause, and then to "Error: " followed by the
 * code.
 */
package com.ralvevan.android.hzb.error;

import android.content.res.Resources;
import android.text.TextUtils;

import com.c.a.d.c;
import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;

import java.io.IOException;

public class ApiException extends RuntimeException implements ErrorCodes {

    /**
     * Loaded once, when the class is initialised, so Hzb's context must already exist before this
     * class is first used.
     */
    private static Resources resources = Hzb.getContext().getResources();

    private int code;
    private String customMessage;

    public int getCode() {
        return code;
    }

    public String getCustomMessage() {
        // Example: built with code 3404, a null cause and a null message, both checks fail and the
        // result is "Error: 3404".
        String message = TextUtils.isEmpty(customMessage) ? getMessage() : customMessage;
        return TextUtils.isEmpty(message) ? "Error: " + getCode() : message;
    }

    public ApiException(Throwable e) {
        super(e);

        code = classifyException(e);
        resolveMessage();
    }

    private void resolveMessage() {
        // Codes from 3500 up to 7999 all get the single server-error text. So UNKNOWN_CLIENT_ERROR
        // 3601 and SERVER_ERROR_BASE 4000 land here too, while 8000 falls through to the switch.
        if (code >= SERVER_ERROR_START && code < INVALID_PARAMETER) {
            customMessage = resources.getString(R.string.error_network_server_error);
        } else {
            switch (code) {
                case BAD_PARAM:
                    customMessage = resources.getString(R.string.error_network_bad_param);
                    break;

                case UNAUTHORIZED:
                    customMessage = resources.getString(R.string.error_network_unauthorized);
                    break;

                case FORBIDDEN:
                    customMessage = resources.getString(R.string.error_network_forbidden);
                    break;

                case NOT_FOUND:
                    customMessage = resources.getString(R.string.error_network_not_found);
                    break;

                case INVALID_PARAMETER:
                    customMessage = resources.getString(R.string.error_invalid_parameter);
                    break;

                case MOBILE_ALREADY_BOUND:
                    customMessage = resources.getString(R.string.error_mobile_already_bound);
                    break;

                case BAD_SMS_VCODE:
                    customMessage = resources.getString(R.string.error_bad_sms_vcode);
                    break;

                case OBJECT_NOT_FOUND:
                    customMessage = resources.getString(R.string.error_object_not_found);
                    break;

                case BAD_USER_TYPE:
                    customMessage = resources.getString(R.string.error_bad_user_type);
                    break;

                case NO_CLASS:
                    customMessage = resources.getString(R.string.error_have_no_class);
                    break;

                case NOT_MY_CLASS:
                    customMessage = resources.getString(R.string.error_not_my_class);
                    break;

                case DUPLICATED_NAME:
                    customMessage = resources.getString(R.string.error_duplicated_name);
                    break;

                case BAD_CHAT_TYPE:
                    customMessage = resources.getString(R.string.error_bad_chat_type);
                    break;

                case NOT_CHAT_MEMBER:
                    customMessage = resources.getString(R.string.error_not_chat_member);
                    break;

                case NOT_CHAT_OWNER:
                    customMessage = resources.getString(R.string.error_not_chat_owner);
                    break;

                case IN_BLACKLIST:
                    customMessage = resources.getString(R.string.error_in_blacklist);
                    break;

                case COIN_NOT_ENOUGH:
                    customMessage = resources.getString(R.string.error_coin_not_enough);
                    break;

                case NOT_QUESTION_ANSWERER:
                    customMessage = resources.getString(R.string.error_not_question_answerer);
                    break;

                case NOT_QUESTION_ASKER:
                    customMessage = resources.getString(R.string.error_not_question_asker);
                    break;

                case STRANGER_CHAT_LIMIT:
                    customMessage = resources.getString(R.string.error_stranger_chat_limit);
                    break;

                default:
                    // Codes with no text of their own, such as OUT_OF_MEMORY 1001, IO_ERROR 2000
                    // or UNCLASSIFIED_ERROR 10000, get the generic format string filled in with
                    // the code.
                    customMessage = resources.getString(R.string.error_network_generic_format, getCode());
                    break;
            }
        }
    }

    /**
     * The caller's message is kept as given and resolveMessage is skipped, so a null or empty
     * message only falls back later, in getCustomMessage.
     */
    public ApiException(Throwable e, String message) {
        super(e);

        code = classifyException(e);
        customMessage = message;
    }

    public ApiException(int code, Throwable e) {
        super(e);

        this.code = code;
        resolveMessage();
    }

    public ApiException(int code, Throwable e, String message) {
        super(e);

        this.code = code;
        customMessage = message;
    }

    /**
     * OutOfMemoryError maps to 1001 and IOException to 2000. Any other throwable that is not a c,
     * including null (instanceof is false for null), maps to 10000.
     */
    public static int classifyException(Throwable t) {
        int code;
        if (t instanceof OutOfMemoryError) {
            code = OUT_OF_MEMORY;
        } else if (t instanceof c) {
            // A code of 0 becomes 3601, and codes from 8000 to 8999 pass through unchanged. Every
            // other code is shifted by 3000, so a raw 404 becomes NOT_FOUND 3404 and a raw 500
            // becomes 3500.
            code = ((c) t).getExceptionCode();
            if (code == NO_ERROR) {
                code = UNKNOWN_CLIENT_ERROR;
            } else if (code < INVALID_PARAMETER || code > BUSINESS_ERROR_MAX) {
                code += NETWORK_ERROR_BASE;
            }
        } else if (t instanceof IOException) {
            code = IO_ERROR;
        } else {
            code = UNCLASSIFIED_ERROR;
        }
        return code;
    }
}
