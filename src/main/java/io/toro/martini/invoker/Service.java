package io.toro.martini.invoker;

import io.toro.martini.GroovyCompilerEngine;

import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * A service that can be found by name, described and executed with named arguments.
 * </p>
 */
interface Service {

    String name();

    /**
     * Executes this service.
     *
     * @param parameters the arguments, by parameter name.
     * @return what the service returns.
     * @throws ServiceExecutionException if the service fails.
     */
    Object execute(Map<String, Object> parameters);

    /**
     * Leaves out the return value, which returnType gives with index -1.
     */
    Collection<Parameter> parameters();

    Parameter returnType();

    /**
     * True if this service can be called with arguments of the given types.
     *
     * @param types the argument types, by parameter name.
     * @return true if every required parameter is matched, otherwise false.
     */
    boolean supports(Map<String, Class> types);

    boolean isAdvanced();

    String description();

    /**
     * Does nothing by default; an engine set here takes effect only where a service overrides
     * this.
     */
    default void setCompilerEngine(GroovyCompilerEngine compilerEngine) {
    }
}
