/*
 * Stand-in for the Gloop engine's annotation of the same name, which can't be had here.
 */
package io.toro.gloop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documentation comment of a Gloop-decorated method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GloopComment {

    String value();
}
