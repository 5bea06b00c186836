package io.toro.martini.invoker;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * <p>
 * A registry of {@link ServiceContainer}s that can be listed by a query and found by name.
 * </p>
 */
abstract class FilteredServiceContainerRegistry {

    /**
     * The extension registry lists every container for a null query and only those whose names
     * contain the query otherwise.
     */
    abstract Stream<ServiceContainer> stream(String query);

    public abstract Optional<ServiceContainer> container(String name);
}
