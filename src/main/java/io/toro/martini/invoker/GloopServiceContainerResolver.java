/*
 * Looks up a Gloop service by name through the resolver and wraps it in a container. The container
 * carries the class loader, parameter discoverer and compiler engine given here. A null or empty
 * name, an unresolved service and a GloopException all give an empty Optional. Callers therefore
 * only ever see found or not found.
 */
package io.toro.martini.invoker;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopClassLoader;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.GroovyCompilerEngine;

import java.util.Objects;
import java.util.Optional;

final class GloopServiceContainerResolver implements ServiceContainerResolver {
    private final GloopClassLoader classLoader;
    private final GloopResolver gloopResolver;

    private ParameterDiscoverer parameterDiscoverer;
    private GroovyCompilerEngine compilerEngine;

    GloopServiceContainerResolver(GloopClassLoader classLoader, GloopResolver gloopResolver) {
        this.classLoader = Objects.requireNonNull(classLoader, "null classloader");
        this.gloopResolver = Objects.requireNonNull(gloopResolver, "null resolver");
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
    public Optional<ServiceContainer> get(String name) {

        if (name == null || name.isEmpty())
            return Optional.empty();

        try {
            AbstractGloopService service = gloopResolver.resolveService(name);

            if (service == null)
                return Optional.empty();

            // The discoverer and engine are read at lookup time, so setters called later affect
            // only the containers returned after that.
            GloopServiceContainer container = new GloopServiceContainer(service, classLoader);
            container.setParameterDiscoverer(parameterDiscoverer);
            container.setCompilerEngine(compilerEngine);
            return Optional.of(container);
        } catch (GloopException e) {
            return Optional.empty();
        }
    }
}
