/*
 * Stand-in for the Gloop engine's class loader, which can't be had here: it loads through its parent.
 */
package io.toro.gloop.resolver;

public class GloopClassLoader extends ClassLoader {

    public GloopClassLoader(ClassLoader parent) {
        super(parent);
    }
}
