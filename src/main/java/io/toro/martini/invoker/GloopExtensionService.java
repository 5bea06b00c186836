/*
 * A service for a static method that runs without an object: the parent accepts the null supplier
 * only because the method is static. These checks run before the parent constructor, and the
 * parent's decoration check still applies afterwards.
 */
package io.toro.martini.invoker;

import io.toro.gloop.annotation.GloopHide;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

final class GloopExtensionService extends GloopDecoratedService {

    GloopExtensionService(Method method) {
        // checkMethod is static because it must run inside the super(...) call, before this
        // instance exists.
        super(null, checkMethod(method));
    }

    private static Method checkMethod(Method method) {
        Objects.requireNonNull(method, "method is null");

        if (!Modifier.isStatic(method.getModifiers())) {
            String message = String.format("Expecting method '%s' to be static", method.getName());
            throw new IllegalArgumentException(message);
        }

        if (method.isAnnotationPresent(GloopHide.class)) {
            String message = String.format("Method '%s' is not decorated with Gloop, cannot create instance of '%s'", method.getName(), GloopExtensionService.class.getSimpleName());
            throw new IllegalArgumentException(message);
        }

        return method;
    }
}
