/*
 * Stand-in for the Gloop engine's annotation of the same name, which can't be had here.
 */
package io.toro.gloop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name and description of a parameter, or of the return value when it is on a method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface GloopParameter {

    String name() default "";

    String value() default "";
}
