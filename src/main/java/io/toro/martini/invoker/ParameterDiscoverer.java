package io.toro.martini.invoker;

import java.util.Collection;

/**
 * <p>
 * Discovers the parameters of the objects it supports.
 * </p>
 */
interface ParameterDiscoverer {

    Collection<Parameter> getParameters(Object object);

    /**
     * Tells whether getParameters can describe the given object.
     */
    boolean supports(Object object);
}
