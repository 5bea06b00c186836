/*
 * Stand-in for the Gloop engine's checked exception, which can't be had here.
 */
package io.toro.gloop.exception;

public class GloopException extends Exception {

    public GloopException(String message) {
        super(message);
    }
}
