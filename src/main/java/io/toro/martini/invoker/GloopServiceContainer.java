/*
 * Holds exactly one Gloop service and builds a new GloopService wrapper around it on every load.
 * Each wrapper receives the class loader, parameter discoverer and compiler engine held here. The
 * setters should run before load, because their current values are copied into each new wrapper.
 */
package io.toro.martini.invoker;

import io.toro.gloop.resolver.GloopClassLoader;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.GroovyCompilerEngine;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

class GloopServiceContainer implements ServiceContainer {
    private final AbstractGloopService service;
    private final GloopClassLoader contextClassLoader;

    private ParameterDiscoverer parameterDiscoverer;
    private GroovyCompilerEngine compilerEngine;

    GloopServiceContainer(AbstractGloopService service) {
        this(service, null);
    }

    GloopServiceContainer(AbstractGloopService service, GloopClassLoader contextClassLoader) {
        this.contextClassLoader = contextClassLoader;
        this.service = Objects.requireNonNull(service, "Gloop Service must not be null");

    }

    @Override
    public void setParameterDiscoverer(ParameterDiscoverer parameterDiscoverer) {
        this.parameterDiscoverer = parameterDiscoverer;
    }

    @Override
    public void setCompilerEngine(GroovyCompilerEngine compilerEngine) {
        this.compilerEngine = compilerEngine;
    }

    @Override
    public String name() {
        return service.getName();
    }

    @Override
    public Optional<Service> load(String name) {
        // The requested name is not checked: every call returns a new wrapper around the same
        // service.
        GloopService gloopService = new GloopService(service, contextClassLoader, this.parameterDiscoverer);
        gloopService.setCompilerEngine(this.compilerEngine);
        return Optional.of(gloopService);
    }

    @Override
    public Collection<Service> services() {
        // The list always has one element, built through load so that it gets the same settings.
        return Collections.singletonList(load(name()).get());
    }

    @Override
    public String type() {
        return "gloop";
    }
}
