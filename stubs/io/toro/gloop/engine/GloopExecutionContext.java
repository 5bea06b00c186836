/*
 * Stand-in for the Gloop engine's execution context, which can't be had here: it holds the stack
 * of variable contexts that a running service reads its input from.
 */
package io.toro.gloop.engine;

import io.toro.gloop.object.property.GloopModel;
import io.toro.martini.GroovyCompilerEngine;

import java.util.ArrayDeque;
import java.util.Deque;

public class GloopExecutionContext implements AutoCloseable {

    private final Deque<GloopModel> variableContexts = new ArrayDeque<>();
    private GroovyCompilerEngine groovyCompilerEngine;
    private ClassLoader classLoader;

    public void setGroovyCompilerEngine(GroovyCompilerEngine groovyCompilerEngine) {
        this.groovyCompilerEngine = groovyCompilerEngine;
    }

    public GroovyCompilerEngine getGroovyCompilerEngine() {
        return groovyCompilerEngine;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void pushVariableContext(GloopModel variableContext) {
        variableContexts.push(variableContext);
    }

    /**
     * @return the variable context on top, removed, or null when there is none.
     */
    public GloopModel popVariableContext() {
        return variableContexts.poll();
    }

    /**
     * @return the variable context on top, or null when there is none.
     */
    public GloopModel getVariableContext() {
        return variableContexts.peek();
    }

    @Override
    public void close() {
        variableContexts.clear();
    }
}
