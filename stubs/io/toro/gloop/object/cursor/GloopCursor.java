/*
 * Stand-in for the Gloop engine's cursor type, which can't be had here: the invoker only tests for it.
 */
package io.toro.gloop.object.cursor;

public interface GloopCursor {
}
