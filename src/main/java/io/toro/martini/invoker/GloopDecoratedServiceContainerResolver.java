/*
 * Turns a class name into a GloopDecoratedServiceContainer by loading the class through the given
 * class loader. A name that can't be loaded gives an empty result instead of an error. Each call
 * builds a new container, and its instance supplier calls instanceProvider with the loaded class
 * every time it is asked.
 */
package io.toro.martini.invoker;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

final class GloopDecoratedServiceContainerResolver implements ServiceContainerResolver {

    private final ClassLoader classLoader;
    private final Function<Class, Object> instanceProvider;
    private String type;

    GloopDecoratedServiceContainerResolver(ClassLoader classLoader) {
        // The default provider returns null, so only static methods of resolved classes can be
        // executed.
        this(classLoader, (clazz) -> null);
    }

    public GloopDecoratedServiceContainerResolver(ClassLoader classLoader, Function<Class, Object> instanceProvider) {
        this.classLoader = Objects.requireNonNull(classLoader, "classLoader is null");
        this.instanceProvider = Objects.requireNonNull(instanceProvider, "instanceProvider is null");
    }

    @Override
    public Optional<ServiceContainer> get(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }

        try {
            Class<?> clazz = classLoader.loadClass(name);
            GloopDecoratedServiceContainer container = new GloopDecoratedServiceContainer(clazz, () -> instanceProvider.apply(clazz));

            // Only an explicitly set type overrides the container's "gloop-decorated" default.
            if (type != null) {
                container.setType(type);
            }

            return Optional.of(container);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            return Optional.empty();
        }
    }

    void setType(String type) {
        this.type = type;
    }

}
