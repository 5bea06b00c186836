/*
 * Stand-in for the Gloop engine's service base, which can't be had here: a named service with an
 * input model, run against an execution context.
 */
package io.toro.gloop.service;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.property.GloopModel;

public abstract class AbstractGloopService {

    private final String name;
    private final GloopModel input;
    private final String comments;

    protected AbstractGloopService(String name, GloopModel input, String comments) {
        this.name = name;
        this.input = input;
        this.comments = comments;
    }

    public String getName() {
        return name;
    }

    public GloopModel getInput() {
        return input;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Runs the service; its input is the context's variable context.
     *
     * @return the output model.
     */
    public abstract GloopModel invokeService(GloopExecutionContext context);
}
