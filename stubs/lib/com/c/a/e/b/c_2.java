package com.c.a.e.b;

/**
 * Stand-in for the HTTP request class (HttpRequest) of the obfuscated utility library spelled
 * com.c.a; only its nested method enum is used.
 */
public class c_2 {

    public enum a_2 {
        GET, POST, PUT, DELETE
    }
}
