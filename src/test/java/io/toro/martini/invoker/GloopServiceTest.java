/*
 * Tests wrapping a Gloop service as a Service. GloopServiceContainerResolver asks the caller's
 * GloopResolver for a service by name and returns it in a container; the parameter discoverer and
 * compiler engine set on the resolver reach the loaded service. The service describes the
 * properties of its input model as parameters, plus an optional executionContext, and execute runs
 * it with the named arguments as input, returning the single output value or the whole output
 * model. FunctionService is the test service whose body each test supplies.
 */
package io.toro.martini.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopClassLoader;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.GroovyCompilerEngine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class GloopServiceTest {

    /**
     * The stub loader only delegates to the test class's loader.
     */
    private static final GloopClassLoader CLASS_LOADER = new GloopClassLoader(GloopServiceTest.class.getClassLoader());

    @Test
    void resolvesLoadsDescribesAndExecutesAGloopService() {
        // Any other name gives null, which the container resolver turns into an empty Optional.
        GloopResolver gloopResolver = name -> name.equals("test.Repeat") ? new FunctionService(GloopServiceTest::repeat) : null;
        ServiceContainerResolver resolver = new GloopServiceContainerResolver(CLASS_LOADER, gloopResolver);
        // The discoverer set here shapes the parameters checked below; the engine is expected to
        // reach the execution context the service runs in.
        resolver.setParameterDiscoverer(new GloopParameterDiscoverer());
        GroovyCompilerEngine compilerEngine = new GroovyCompilerEngine();
        resolver.setCompilerEngine(compilerEngine);

        ServiceContainer container = resolver.get("test.Repeat").orElseThrow();
        // The container and its single service share the name test.Repeat.
        Service service = container.load("test.Repeat").orElseThrow();

        // repeat reads its inputs by position: "ab" repeated 2 times is "abab", and an output with
        // one property is returned as that property's plain value.
        assertEquals("abab", service.execute(Map.of("text", "ab", "count", 2)));
        GloopExecutionContext context = new GloopExecutionContext();
        // A context passed under the key executionContext is the one the service runs in, and it
        // receives the engine set on the resolver.
        assertEquals("ab", container.services().iterator().next().execute(Map.of("text", "ab", "count", 1, "executionContext", context)));
        assertSame(compilerEngine, context.getGroovyCompilerEngine());
        // Parameters follow the input model in order: count allows null so it is optional, tags is
        // an array so its type becomes String[], the nested model keeps type GloopModel,
        // descriptions are null as none were set, and executionContext is appended last with a
        // fixed description.
        assertEquals(List.of(
                Parameter.create(0, "text", String.class, null, false, false),
                Parameter.create(1, "count", Integer.class, null, true, false),
                Parameter.create(2, "tags", String[].class, null, false, true),
                Parameter.create(3, "options", GloopModel.class, null, false, false),
                Parameter.create(4, "executionContext", GloopExecutionContext.class, "The execution context (optional)", true)
        ), List.copyOf(service.parameters()));
    }

    @Test
    void getFindsNothingForANullEmptyUnknownOrFailingName() {
        GloopResolver gloopResolver = name -> {
            if (name.equals("broken")) {
                throw new GloopException("broken");
            }
            return null;
        };
        ServiceContainerResolver resolver = new GloopServiceContainerResolver(CLASS_LOADER, gloopResolver);

        // A null, empty, unknown or failing name all give an empty Optional; the checked
        // GloopException does not escape get.
        assertTrue(resolver.get(null).isEmpty());
        assertTrue(resolver.get("").isEmpty());
        assertTrue(resolver.get("unknown").isEmpty());
        assertTrue(resolver.get("broken").isEmpty());
    }

    @Test
    void executeWrapsAFailureOfTheService() {
        IllegalStateException failure = new IllegalStateException("failed");
        Service service = new GloopService(new FunctionService(context -> {
            throw failure;
        }));

        ServiceExecutionException thrown = assertThrows(ServiceExecutionException.class, () -> service.execute(Map.of()));
        // The runtime failure is kept as the very same cause instance.
        assertSame(failure, thrown.getCause());
    }

    @Test
    void executeReturnsTheOutputModelWhenItHasSeveralProperties() {
        // Two output properties cannot be reduced to one value, so execute returns the model
        // itself.
        GloopModel output = new GloopModel("output", new GloopObject("first", String.class), new GloopObject("second", String.class));
        Service service = new GloopService(new FunctionService(context -> output));

        assertSame(output, service.execute(Map.of()));
    }

    @Test
    void executeRunsInTheExecutionContextPassedAmongTheArguments() {
        // Records which context the body ran in.
        AtomicReference<GloopExecutionContext> used = new AtomicReference<>();
        Service service = new GloopService(new FunctionService(context -> {
            used.set(context);
            return repeat(context);
        }));
        GloopExecutionContext context = new GloopExecutionContext();

        // With count 1, "x" repeats once.
        assertEquals("x", service.execute(Map.of("text", "x", "count", 1, "executionContext", context)));
        assertSame(context, used.get());
    }

    @Test
    void supportsOnlyArgumentsThatMatchEveryRequiredParameter() {
        // Required parameters are text, tags and options; count is optional and may be left out.
        Service service = new GloopService(new FunctionService(GloopServiceTest::repeat));

        // A Map is accepted for the options model because it can be converted into one.
        assertTrue(service.supports(Map.of("text", String.class, "tags", String[].class, "options", Map.class)));
        // Fails because the required options is missing.
        assertFalse(service.supports(Map.of("text", String.class, "tags", String[].class)));
        // Integer and Object do not fit text, and below a String cannot become the options model.
        assertFalse(service.supports(Map.of("text", Integer.class, "tags", String[].class, "options", Map.class)));
        assertFalse(service.supports(Map.of("text", Object.class, "tags", String[].class, "options", Map.class)));
        assertFalse(service.supports(Map.of("text", String.class, "tags", String[].class, "options", String.class)));
    }

    /**
     * Reads text and count by their position in the input model and returns a single-property
     * output, so execute unwraps it to the string.
     */
    private static GloopModel repeat(GloopExecutionContext context) {
        List<GloopObject> input = context.getVariableContext().getGloopProperties();
        GloopObject result = new GloopObject("result", String.class);
        result.setValue(((String) input.get(0).getValue()).repeat((Integer) input.get(1).getValue()));
        return new GloopModel("output", result);
    }

    static final class FunctionService extends AbstractGloopService {

        /**
         * The function run on each invocation, in place of a fixed service body.
         */
        private final Function<GloopExecutionContext, GloopModel> body;

        FunctionService(Function<GloopExecutionContext, GloopModel> body) {
            // Every FunctionService is named test.Repeat whatever its body, matching the name the
            // test resolver answers to.
            super("test.Repeat", input(), "Repeats a text");
            this.body = body;
        }

        /**
         * count allows null, tags is an array of String, and options is an empty nested model; the
         * order here fixes the parameter indexes.
         */
        private static GloopModel input() {
            GloopObject count = new GloopObject("count", Integer.class);
            count.setAllowNull(true);
            GloopObject tags = new GloopObject("tags", String.class);
            tags.setArray(true);
            return new GloopModel("input", new GloopObject("text", String.class), count, tags, new GloopModel("options"));
        }

        @Override
        public GloopModel invokeService(GloopExecutionContext context) {
            return body.apply(context);
        }
    }
}
