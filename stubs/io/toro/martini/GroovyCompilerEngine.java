/*
 * Stand-in for Martini's Groovy compiler engine, which can't be had here: the invoker only hands it
 * on to the execution context.
 */
package io.toro.martini;

public class GroovyCompilerEngine {
}
