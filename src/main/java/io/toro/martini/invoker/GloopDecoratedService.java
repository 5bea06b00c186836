package io.toro.martini.invoker;

import com.google.common.base.Suppliers;

import io.toro.gloop.annotation.GloopComment;
import io.toro.gloop.annotation.GloopParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * <p>
 * Classical Java method with Gloop decoration, this service encapsulates all necessary information
 * for successful invocation complying with Gloop.
 * </p>
 */
class GloopDecoratedService implements Service {

    private static final Logger logger = LoggerFactory.getLogger(GloopDecoratedService.class);

    private final Supplier<Object> object;
    private final Method method;
    private final Supplier<Collection<Parameter>> parameters;
    private final Supplier<String> documentation;

    /**
     * Constructor that takes the object supplier and method to initialize this class.
     *
     * @param object an object supplier, could be null if method is by definition static.
     * @param method method for the service.
     */
    GloopDecoratedService(Supplier<Object> object, Method method) {
        this(object, method, new GloopDecoratedParameterDiscoverer(), new GloopDecoratedDocumentationDiscoverer());
    }

    /**
     * Constructor that takes the method and its discoverers to initialise this class.
     *
     * @param object an object supplier, could be null if method is by definition static.
     * @param method    method for the service.
     * @param parameterDiscoverer decides the method parameter discovering rules
     * @param documentationDiscoverer decides how to extract comments for the method.
     */
    GloopDecoratedService(Supplier<Object> object, Method method, ParameterDiscoverer parameterDiscoverer, Function<Method, String> documentationDiscoverer) {
        // Runs first, so every instance wraps a method with a Gloop annotation on itself or on one
        // of its parameters.
        checkMethod(method);

        this.method = method;
        this.object = getObject(object, method);

        Objects.requireNonNull(parameterDiscoverer, "parameterDiscoverer is null");
        Objects.requireNonNull(documentationDiscoverer, "documentationDiscoverer is null");

        // Discovery is deferred to first use and the result is reused afterwards. A discovery
        // error therefore surfaces on use, not at construction.
        parameters = Suppliers.memoize(() -> parameterDiscoverer.getParameters(method));
        documentation = Suppliers.memoize(() -> documentationDiscoverer.apply(method));
    }

    private Supplier<Object> getObject(Supplier<Object> object, Method method) {
        // A missing supplier is tolerated only for static methods, which are invoked with a null
        // target. Otherwise construction fails.
        if (object == null && Modifier.isStatic(method.getModifiers())) {
            return () -> null;
        }

        return Objects.requireNonNull(object, "object supplier is null");
    }

    @Override
    public String name() {
        return method.toGenericString();
    }

    @Override
    public Object execute(Map<String, Object> parameters) {
        Object obj = object.get();
        // The supplier may yield null at call time, so the target is checked on every execution
        // rather than once.
        checkMethod(obj, method);

        try {
            return method.invoke(obj, resolveArguments(parameters));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Unwraps to the innermost cause, so callers see the exception raised by the method
            // body instead of the reflection wrapper.
            Throwable rootCause = e;
            while (rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }

            throw new ServiceExecutionException(rootCause);
        }
    }

    @Override
    public Collection<Parameter> parameters() {
        return parameters.get()
                         .stream()
                         .filter(GloopDecoratedParameterDiscoverer.INPUT_PARAMETER_FILTER)
                         .collect(Collectors.toList());
    }

    @Override
    public Parameter returnType() {
        // Falls back to an unnamed entry for the declared return type when discovery produced
        // none.
        return parameters.get()
                         .stream()
                         .filter(GloopDecoratedParameterDiscoverer.OUTPUT_PARAMETER_FILTER)
                         .findFirst()
                         .orElse(Parameter.create(-1, "", method.getReturnType()));
    }

    @Override
    public boolean supports(Map<String, Class> types) {
        Collection<Parameter> parameters;
        try {
            // A discovery failure is logged and reported as unsupported instead of propagating.
            parameters = parameters();
        } catch (Throwable e) {
            logger.warn("Failed to retrieve parameters of '{}'", name(), e);
            return false;
        }

        for (Parameter parameter : parameters) {
            // Optional parameters never block support. A required one needs a provided type
            // assignable to its declared type.
            if (parameter.optional()) {
                continue;
            }

            Class<?> actual = types.get(parameter.name());
            if (actual != null && parameter.type().isAssignableFrom(actual)) {
                continue;
            }

            return false;
        }

        return true;
    }

    @Override
    public boolean isAdvanced() {
        // Methods declared by Object and synthetic methods are flagged as advanced.
        return method.getDeclaringClass() == Object.class || method.isSynthetic();
    }

    @Override
    public String description() {
        String docString = documentation.get();
        if (docString != null) {
            return docString;
        }

        return "";
    }

    /**
     * True if the given method is decorated with one of {@link GloopComment}
     * or {@link GloopParameter} annotation(s), otherwise false.
     *
     * If the given method is decorated then it is possible for a {@link GloopDecoratedService}
     * instance to be created, not otherwise.
     *
     * @param method the method to check for.
     * @return true if the given method is decorated, otherwise false.
     * @see Method
     * @see GloopDecoratedService
     */
    static boolean isDecorated(Method method) {
        // A GloopComment or GloopParameter on the method, or a GloopParameter on any of its
        // parameters, counts as decorated.
        return method.isAnnotationPresent(GloopComment.class)
                || method.isAnnotationPresent(GloopParameter.class)
                || Arrays.stream(method.getParameterAnnotations())
                         .flatMap(Arrays::stream)
                         .anyMatch(GloopParameter.class::isInstance);
    }

    private Object[] resolveArguments(Map<String, Object> parameters) {
        Collection<Parameter> paramList = parameters();

        // A single argument is passed to a single parameter regardless of its name
        if (paramList.size() == 1 && parameters.size() == 1) {
            // The map key is ignored here. For example, {"x": 5} fills a sole parameter named "a".
            return new Object[]{parameters.values().iterator().next()};
        }

        List<Object> arguments = new ArrayList<>();
        for (Parameter parameter : paramList) {
            Object value = parameters.get(parameter.name());
            // Names absent from the map become null arguments. ClassUtils.isAssignable also
            // accepts wrapper values for primitive parameters, such as an Integer for int.
            if (value != null && !ClassUtils.isAssignable(parameter.type(), value.getClass())) {
                String message = String.format("Expecting parameter of type '%s' for '%s', but got '%s'", parameter.type(), parameter.name(), value.getClass());
                throw new ServiceExecutionException(message);
            }

            arguments.add(value);
        }

        return arguments.toArray(new Object[0]);
    }

    private void checkMethod(Method method) {
        Objects.requireNonNull(method, "method is null");

        if (!GloopDecoratedService.isDecorated(method)) {
            String message = String.format("Method '%s' is not decorated with Gloop, cannot create instance of '%s'", method.getName(), this.getClass().getSimpleName());
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Static methods accept a null target. An instance method with a null target is rejected
     * before invoke.
     */
    private void checkMethod(Object object, Method method) {
        if (object != null) {
            return;
        }

        if ( !Modifier.isStatic(method.getModifiers()) ) {
            String message = String.format("Method '%s' is not static, but object is null", method.getName());
            throw new IllegalArgumentException(message);
        }
    }
}
