package io.toro.martini.invoker;

import io.toro.gloop.annotation.GloopComment;

import java.lang.reflect.Method;
import java.util.function.Function;

/**
 * <p>
 * Documentation comment discoverer for Java method annotated with {@link GloopComment}.
 * </p>
 */
final class GloopDecoratedDocumentationDiscoverer implements Function<Method, String> {


    /**
     * Retrieves and returns the documentation comment contained in the given method.
     *
     * @param method method to get comments from.
     * @return returns the documentation comments contained in the given method.
     */
    @Override
    public String apply(Method method) {
        GloopComment gloopComment = method.getAnnotation(GloopComment.class);
        if (gloopComment != null) {
            return gloopComment.value();
        }
        // An undecorated method yields an empty string rather than null, so callers can use the
        // result without a null check.
        return "";
    }


}
