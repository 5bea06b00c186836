/*
 * Exposes the public methods of one class, including inherited ones returned by getMethods, as
 * services keyed by Method.toGenericString. Only methods accepted by
 * GloopDecoratedService.isDecorated become services. Each service is created through createService
 * on its first request and stored in a HashMap, so load and services() return that same instance
 * afterwards. Subclasses change the candidate methods and the kind of service by overriding
 * getMethods and createService.
 */
package io.toro.martini.invoker;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class GloopDecoratedServiceContainer implements ServiceContainer {

    private final Map<String, Service> services;
    private final Supplier<Object> instanceProvider;
    private final Class<?> clazz;
    private String type;

    GloopDecoratedServiceContainer(Class<?> clazz) {
        // The default provider yields null, so only static methods can run; executing a non-static
        // one throws IllegalArgumentException.
        this(clazz, () -> null);
    }

    GloopDecoratedServiceContainer(Class<?> clazz, Supplier<Object> instanceProvider) {
        this.instanceProvider = Objects.requireNonNull(instanceProvider, "instanceProvider is null");
        this.clazz = Objects.requireNonNull(clazz, "clazz is null");
        this.services = new HashMap<>();
        this.type = "gloop-decorated";
    }

    @Override
    public String name() {
        return clazz.getName();
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public Optional<Service> load(String name) {
        if (name == null || name.isEmpty()) {
            return Optional.empty();
        }

        // Names that do not contain this class's name are rejected before any method is scanned.
        if (!name.contains(name())) {
            return Optional.empty();
        }

        // The name must equal a method's toGenericString exactly, for example including modifiers
        // and parameter types.
        Method method = getMethod(name);
        if (method == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(getService(method));
    }

    @Override
    public Collection<Service> services() {
        return Collections.unmodifiableList(getMethods().map(this::getService)
            .filter(Objects::nonNull)
            .collect(Collectors.toList())
        );
    }

    void setType(String type) {
        this.type = type;
    }

    Service createService(Supplier<Object> instanceProvider, Method method) {
        return new GloopDecoratedService(instanceProvider, method);
    }

    Stream<Method> getMethods() {
        return Arrays.stream(this.clazz.getMethods());
    }

    private Method getMethod(String name) {
        return getMethods()
            .filter(m -> Objects.equals(name, m.toGenericString()))
            .findFirst()
            .orElse(null);
    }

    private Service getService(Method method) {
        // An undecorated method yields null; services() drops it and load turns it into an empty
        // Optional.
        if (!GloopDecoratedService.isDecorated(method)) {
            return null;
        }

        String key = method.toGenericString();
        Service service = services.get(key);

        if (service != null) {
            return service;
        }

        service = createService(instanceProvider, method);
        services.put(key, service);

        return service;
    }

}
