package com.c.a.e;

/**
 * Stand-in for the response result (ResponseInfo) of the obfuscated utility library spelled
 * com.c.a: field a holds the parsed result.
 */
public class e<T> {

    private final Object baseResponse;
    public final T a;
    private final boolean fromCache;

    public e(Object baseResponse, T result, boolean fromCache) {
        this.baseResponse = baseResponse;
        this.a = result;
        this.fromCache = fromCache;
    }
}
