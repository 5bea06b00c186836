/*
 * Stand-in for the Gloop engine's service resolver, which can't be had here: the caller hands one in.
 */
package io.toro.gloop.resolver;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;

public interface GloopResolver {

    AbstractGloopService resolveService(String name) throws GloopException;
}
