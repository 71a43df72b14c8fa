package com.c.a.c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for an ORM annotation of the obfuscated utility library spelled com.c.a, read by
 * com.c.a.c_2: Column, a persisted field; column defaults to the field name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface b {
    String column() default "";
}
