/*
 * Describes a named group of services that can be listed or loaded one at a time by name;
 * containers sort by name alone, and both setters do nothing unless an implementation overrides
 * them.
 */
package io.toro.martini.invoker;

import io.toro.martini.GroovyCompilerEngine;

import java.util.Collection;
import java.util.Optional;

/**
 * <p>
 * A named group of services, ordered by its name.
 * </p>
 */
interface ServiceContainer extends Comparable<ServiceContainer> {

    String name();

    String type();

    Optional<Service> load(String name);

    Collection<Service> services();

    default void setParameterDiscoverer(ParameterDiscoverer parameterDiscoverer) {
    }

    default void setCompilerEngine(GroovyCompilerEngine compilerEngine) {
    }

    @Override
    default int compareTo(ServiceContainer other) {
        // Containers with equal names compare as 0, so a sorted set keeps only one of them.
        return name().compareTo(other.name());
    }
}
