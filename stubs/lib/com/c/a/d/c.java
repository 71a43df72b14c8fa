package com.c.a.d;

/**
 * Stand-in for the HTTP exception (HttpException) of the obfuscated utility library spelled
 * com.c.a: carries the HTTP status (0 when no response came) and the response body as message.
 */
public class c extends Exception {

    private final int exceptionCode;

    public c(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
