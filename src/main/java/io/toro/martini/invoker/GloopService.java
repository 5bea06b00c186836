/*
 * Wraps one AbstractGloopService so it can be called through the generic Service interface with a
 * map of named arguments. execute copies the service's input model and fills it from the map. It
 * then runs the service in a caller's GloopExecutionContext found among the argument values, or
 * else in a fresh context that it closes itself. A single-property output is unwrapped to a plain
 * value. Parameters are discovered lazily once, and supports checks argument types against them.
 */
package io.toro.martini.invoker;

import com.google.common.base.Suppliers;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.converter.GloopObjectConverterManager;
import io.toro.gloop.object.cursor.GloopCursor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopClassLoader;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.GroovyCompilerEngine;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class GloopService implements Service {
    private static final Logger logger = LoggerFactory.getLogger(GloopService.class);

    private final AbstractGloopService gloopService;
    private final Supplier<Collection<Parameter>> parameters;
    private final GloopClassLoader contextClassLoader;

    private GroovyCompilerEngine compilerEngine;

    GloopService(AbstractGloopService gloopService) {
        this(gloopService, null);
    }

    GloopService(AbstractGloopService gloopService, GloopClassLoader contextClassLoader) {
        this(gloopService, contextClassLoader, new GloopParameterDiscoverer());
    }

    GloopService(AbstractGloopService gloopService,
                 GloopClassLoader contextClassLoader,
                 ParameterDiscoverer parameterDiscoverer) {

        this.contextClassLoader = contextClassLoader;
        this.gloopService = Objects.requireNonNull(gloopService, "GloopService must not be null");
        // Discovery waits until parameters() is first called, and its result is reused after that.
        this.parameters = Suppliers.memoize(() -> parameterDiscoverer.getParameters(gloopService));
    }

    @Override
    public void setCompilerEngine(GroovyCompilerEngine compilerEngine) {
        this.compilerEngine = compilerEngine;
    }

    @Override
    public String name() {
        return gloopService.getName();
    }

    @Override
    public Object execute(Map<String, Object> args) {

        Optional<GloopExecutionContext> found = lookupContext(args);
        // A context found in the arguments belongs to the caller and stays open; only a context
        // created here is closed in the finally block.
        boolean locallyScoped = !found.isPresent();
        GloopExecutionContext context = found.orElse(new GloopExecutionContext());
        context.setGroovyCompilerEngine(this.compilerEngine);

        GloopModel input = gloopService.getInput();

        if (input != null) {
            // Cloned so that filling in values does not touch the service's own input definition;
            // a property with no matching key in args is set to null.
            input = (GloopModel) input.clone();
            for (GloopObject obj : input.getGloopProperties()) {
                obj.setValue(args.get(obj.getName()));
            }

            // Pops the top variable scope and pushes the filled input in its place, so the service
            // reads these arguments as its variables.
            context.popVariableContext();
            context.pushVariableContext(input);
        }

        if (contextClassLoader != null)
            context.setClassLoader(contextClassLoader);

        GloopModel output = null;

        // Any exception from the service is rethrown as ServiceExecutionException, and a locally
        // created context is still closed first.
        try {
            output = gloopService.invokeService(context);
        } catch (Exception e) {
            throw new ServiceExecutionException(e);
        } finally {
            if (locallyScoped)
                context.close();
        }

        if (output == null)
            return null;

        // One output property is unwrapped: a single String property returns the String itself. A
        // non-null nested model or a cursor value returns the property object, so its structure is
        // kept. Zero or several properties return the whole model.
        if (output.getGloopProperties().size() == 1) {
            GloopObject property = output.getGloopProperties().get(0);
            Object value = property.getValue();

            if (property instanceof GloopModel && value != null) {
                return property;
            } else if (value instanceof GloopCursor) {
                return property;
            } else
                return value;
        } else {
            return output;
        }
    }

    /**
     * Takes the first argument value that is an execution context; if several are present, the
     * map's iteration order decides which one is used.
     */
    Optional<GloopExecutionContext> lookupContext(Map<String, Object> args) {
        return args.values().stream()
                .filter(o -> o instanceof GloopExecutionContext)
                .map(o -> (GloopExecutionContext) o)
                .findFirst();
    }

    @Override
    public Collection<Parameter> parameters() {
        return parameters.get();
    }

    @Override
    public Parameter returnType() {
        // Gloop should always output a GloopModel
        return Parameter.create(-1, "", GloopModel.class);
    }

    @Override
    public boolean isAdvanced() {
        return false;
    }

    /**
     * Every required parameter needs an entry in typeMap, and optional ones are skipped. A
     * non-model parameter needs an assignable type, so a required String mapped to Integer fails.
     * A model parameter accepts any type that the converter manager can turn into a GloopModel. If
     * parameter discovery throws, the service counts as unsupported.
     */
    @Override
    public boolean supports(Map<String, Class> typeMap) {

        Collection<Parameter> parameters;

        try {
            parameters = parameters();
        } catch (Throwable e) {
            logger.warn("Failed to retrieve parameters of '{}'", name(), e);
            return false;
        }

        for (Parameter parameter : parameters) {
            if (parameter.optional())
                continue;

            Class actual = typeMap.get(parameter.name());
            if (actual == null)
                return false;
            else if (!parameter.type().isAssignableFrom(actual) && !GloopModel.class.isAssignableFrom(parameter.type()))
                return false;
            else if (GloopModel.class.isAssignableFrom(parameter.type()) && !GloopObjectConverterManager.canConvert(actual, GloopModel.class)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String description() {
        // A null comment becomes an empty string, so callers always get text.
        String comments = gloopService.getComments();

        if (comments == null)
            return "";

        return comments;
    }
}
