/*
 * Stand-in for the Gloop engine's annotation of the same name, which can't be had here.
 */
package io.toro.gloop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Hides a method from the Gloop extension services.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GloopHide {
}
