/*
 * A container that lists only static methods without GloopHide, wraps each one as a
 * GloopExtensionService, and always reports the type "gloop-service" whatever setType stored. The
 * parent's getService still drops undecorated methods.
 */
package io.toro.martini.invoker;

import io.toro.gloop.annotation.GloopHide;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;
import java.util.stream.Stream;

final class GloopExtensionServiceContainer extends GloopDecoratedServiceContainer {

    GloopExtensionServiceContainer(Class<?> clazz) {
        super(clazz, () -> null);
    }

    @Override
    public String type() {
        return "gloop-service";
    }

    @Override
    Service createService(Supplier<Object> instanceProvider, Method method) {
        // The supplier is ignored, since static methods need no object.
        return new GloopExtensionService(method);
    }

    @Override
    Stream<Method> getMethods() {
        return super.getMethods().filter(m ->
            !m.isAnnotationPresent(GloopHide.class) && Modifier.isStatic(m.getModifiers())
        );
    }

}
