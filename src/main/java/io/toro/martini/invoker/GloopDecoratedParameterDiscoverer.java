/*
 * Builds the parameter list for a reflected Method. It starts with one entry at index -1 for the
 * return value, then adds one entry per declared argument, named by the Spring name discoverer or,
 * failing that, from the argument type's simple name plus its position. Two passes then replace
 * entries with copies that carry the name and value of a GloopParameter annotation. The first pass
 * handles arguments, matched by position against the method's parameter annotations; the second
 * handles the -1 entry, using the annotation on the method itself. Each pass builds a new
 * LinkedList in the same order, and the two filters split the result into inputs and output for
 * callers.
 */
package io.toro.martini.invoker;

import io.toro.gloop.annotation.GloopParameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * <p>
 * Parameter discoverer for Java methods that are annotated using {@link GloopParameter}.
 * </p>
 */
final class GloopDecoratedParameterDiscoverer implements ParameterDiscoverer {

    /**
     * Inputs are the entries with a zero-based argument position; the return entry uses -1, so it
     * is never counted as an input.
     */
    static final Predicate<Parameter> INPUT_PARAMETER_FILTER = parameter -> parameter.index() >= 0;
    /**
     * Matches only the return-value entry, which is created at index -1.
     */
    static final Predicate<Parameter> OUTPUT_PARAMETER_FILTER = parameter -> parameter.index() == -1;

    private final ParameterNameDiscoverer parameterNameDiscoverer;

    /**
     * Spring's default discoverer can return null when names can't be resolved, and
     * getParameters(Method) then generates names instead.
     */
    GloopDecoratedParameterDiscoverer() {
        this(new DefaultParameterNameDiscoverer());
    }

    GloopDecoratedParameterDiscoverer(ParameterNameDiscoverer parameterNameDiscoverer) {
        this.parameterNameDiscoverer = Objects.requireNonNull(parameterNameDiscoverer, "parameterNameDiscoverer is null");
    }


    @Override
    public Collection<Parameter> getParameters(Object object) {
        // Only a Method is accepted. supports() applies the same check, so callers can test first
        // rather than catch IllegalArgumentException.
        if (!(object instanceof Method)) {
            String message = String.format("Expecting a '%s', but got: %s", Method.class, object);
            throw new IllegalArgumentException(message);
        }

        Method method = (Method) object;
        Collection<Parameter> parameters = getParameters(method);
        // The order matters: each step reads the list the previous step returned, and the base
        // list must exist before the annotations are applied.
        parameters = updateInputParameters(method, parameters);
        parameters = updateOutputParameter(method, parameters);

        return parameters;
    }

    private Collection<Parameter> getParameters(Method method) {
        Collection<Parameter> parameters = new LinkedList<>();

        // The first parameter is always representing the _return_ type
        parameters.add(Parameter.create(-1, "", method.getReturnType()));

        int parameterCount = method.getParameterCount();
        if (parameterCount == 0) {
            return parameters;
        }

        // The result is indexed by position, so when it is non-null it must hold one name per
        // declared parameter.
        String[] names = parameterNameDiscoverer.getParameterNames(method);
        for (int currentIndex = 0; currentIndex < parameterCount; currentIndex++) {
            final Class<?> type = method.getParameters()[currentIndex].getType();

            StringBuilder name = new StringBuilder();
            if (names != null) {
                name.append(names[currentIndex]);
            } else {
                // Example: a String argument at position 2 with no discoverable name becomes
                // "string2".
                String simpleName = type.getSimpleName();
                name.append(simpleName.substring(0, 1).toLowerCase()).append(simpleName.substring(1)).append(currentIndex);
            }

            parameters.add(Parameter.create(currentIndex, name.toString(), type));
        }

        return parameters;
    }

    @Override
    public boolean supports(Object object) {
        return object instanceof Method;
    }

    private Collection<Parameter> updateInputParameters(Method method, Collection<Parameter> parameters) {
        /*
         * No need to get parameter names here because the 'getParameters(Method)' is
         * already taking care of getting proper names, which are generated
         * when the parameter names can't be discovered.
         */
        List<Annotation[]> parameterAnnotations = Arrays.asList(method.getParameterAnnotations());
        // This check runs before the loop because the loop reads annotations by position and would
        // read past the end if the counts differed.
        checkParametersSize(method.getName(), parameters, parameterAnnotations);

        Collection<Parameter> updatedParameters = new LinkedList<>();

        // The counter advances only for input entries, so the return entry at the head of the list
        // does not shift the lookup: the k-th input reads the k-th annotation array.
        AtomicInteger currentIndex = new AtomicInteger(0);
        for (Parameter parameter : parameters) {
            if (!INPUT_PARAMETER_FILTER.test(parameter)) {
                updatedParameters.add(parameter);
                continue;
            }

            Annotation[] annotations = parameterAnnotations.get(currentIndex.getAndIncrement());
            Optional<GloopParameter> result = Arrays.stream(annotations)
                    .filter(GloopParameter.class::isInstance)
                    .map(annotation -> (GloopParameter) annotation)
                    .findFirst();

            if (result.isPresent()) {
                GloopParameter gloopParameter = result.get();
                // An empty annotation name keeps the discovered or generated name.
                String name = !gloopParameter.name().isEmpty() ? gloopParameter.name() : parameter.name();
                updatedParameters.add(Parameter.create(parameter.index(), name, parameter.type(), gloopParameter.value()));
            } else {
                updatedParameters.add(parameter);
            }
        }

        return updatedParameters;
    }

    private void checkParametersSize(String methodName, Collection<Parameter> parameters, Collection<Annotation[]> parameterAnnotations) {
        // Counts the entries with index >= 0, which getParameters(Method) creates one per declared
        // argument; getParameterAnnotations has one array per argument, so the two counts normally
        // agree.
        int expectedSize = Math.toIntExact(parameters.stream().filter(INPUT_PARAMETER_FILTER).count());
        int actualSize = parameterAnnotations.size();

        if (expectedSize != actualSize) {
            String message = String.format("Expecting method '%s' to have '%s' parameters, but got '%s'", methodName, expectedSize, actualSize);
            throw new IllegalArgumentException(message);
        }
    }

    private Collection<Parameter> updateOutputParameter(Method method, Collection<Parameter> parameters) {
        Collection<Parameter> updatedParameters = new LinkedList<>();
        for (Parameter parameter : parameters) {
            if (!OUTPUT_PARAMETER_FILTER.test(parameter)) {
                updatedParameters.add(parameter);
                continue;
            }

            // The return entry takes the method-level annotation, and its name is used as is, even
            // when it is empty.
            GloopParameter gloopParameter = method.getAnnotation(GloopParameter.class);
            if (gloopParameter != null) {
                updatedParameters.add(Parameter.create(parameter.index(), gloopParameter.name(), parameter.type(), gloopParameter.value()));
            } else {
                updatedParameters.add(parameter);
            }
        }

        return updatedParameters;
    }
}
