package com.c.a.c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for an ORM annotation of the obfuscated utility library spelled com.c.a, read by
 * com.c.a.c_2: NoAutoIncrement, the id is given by the entity rather than generated.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface f {
}
