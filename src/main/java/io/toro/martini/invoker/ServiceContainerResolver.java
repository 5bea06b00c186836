package io.toro.martini.invoker;

import io.toro.martini.GroovyCompilerEngine;

import java.util.Optional;

/**
 * <p>
 * Finds a {@link ServiceContainer} by name.
 * </p>
 */
interface ServiceContainerResolver {

    /**
     * The tested resolvers give empty for a null, empty or unknown name.
     */
    Optional<ServiceContainer> get(String name);

    default void setParameterDiscoverer(ParameterDiscoverer parameterDiscoverer) {
    }

    /**
     * For the Gloop resolver, GloopServiceTest checks that this engine reaches the execution
     * context.
     */
    default void setCompilerEngine(GroovyCompilerEngine compilerEngine) {
    }
}
