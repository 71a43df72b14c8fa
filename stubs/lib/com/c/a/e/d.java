package com.c.a.e;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the request parameters (RequestParams) of the obfuscated utility library spelled
 * com.c.a: headers and body parts (text or file), kept in the order added.
 */
public class d {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /**
     * Header name/value pairs.
     */
    public List<String[]> getHeaders() {
        return headers;
    }

    /**
     * Body parts as {name, String or File}.
     */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
