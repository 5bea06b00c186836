/*
 * Tests the resolver that turns the Gloop-annotated methods of a class into a container of
 * services. A class name goes through GloopDecoratedServiceContainerResolver to a container; its
 * services are named by Method.toGenericString, and load takes that same string. Each service runs
 * on the instance made by the factory given to the resolver and cannot run an instance method when
 * no factory was given. Calculator is the sample class, with one annotated and one plain method.
 */
package io.toro.martini.invoker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.gloop.annotation.GloopComment;
import io.toro.gloop.annotation.GloopParameter;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GloopDecoratedServiceTest {

    private static final ClassLoader CLASS_LOADER = GloopDecoratedServiceTest.class.getClassLoader();
    /**
     * The Method.toGenericString form of Calculator.scale, which is both the name a service
     * reports and the key that load expects.
     */
    private static final String SCALE = "public int io.toro.martini.invoker.GloopDecoratedServiceTest$Calculator.scale(int,int)";

    @Test
    void resolvesDescribesAndExecutesTheDecoratedMethodsOfAClass() {
        // The factory ignores the class it is given and returns a Calculator with factor 3, so
        // every call runs on that instance.
        ServiceContainer container = new GloopDecoratedServiceContainerResolver(CLASS_LOADER, clazz -> new Calculator(3))
                .get(Calculator.class.getName()).orElseThrow();

        // Only scale is listed; the public but unannotated plain method is left out.
        assertEquals(List.of(SCALE), container.services().stream().map(Service::name).toList());
        Service service = container.load(SCALE).orElseThrow();

        // Arguments are matched by parameter name: 4 * 3 / 2 = 6.
        assertEquals(6, service.execute(Map.of("dividend", 4, "divisor", 2)));
        assertEquals("Scales a number", service.description());
        // The first name and description come from the parameter annotation; the unannotated
        // second parameter keeps its source name "divisor" and the empty description that the
        // three-argument create gives.
        assertEquals(List.of(
                Parameter.create(0, "dividend", int.class, "The number to scale"),
                Parameter.create(1, "divisor", int.class)
        ), List.copyOf(service.parameters()));
        // The annotation on the method itself describes the return value, which takes index -1.
        assertEquals(Parameter.create(-1, "scaled", int.class, "The scaled number"), service.returnType());
        assertTrue(service.supports(Map.of("dividend", int.class, "divisor", int.class)));
        // A String for the int divisor fails the type check, so the whole call is unsupported.
        assertFalse(service.supports(Map.of("dividend", int.class, "divisor", String.class)));
    }

    @Test
    void findsNothingForAMissingClassOrAnUndecoratedOrForeignMethod() throws Exception {
        // No instance factory here; resolving and loading still work.
        ServiceContainerResolver resolver = new GloopDecoratedServiceContainerResolver(CLASS_LOADER);
        // A null, empty or unknown class name gives an empty Optional rather than an exception.
        assertTrue(resolver.get(null).isEmpty());
        assertTrue(resolver.get("").isEmpty());
        assertTrue(resolver.get("io.toro.martini.invoker.Missing").isEmpty());

        ServiceContainer container = resolver.get(Calculator.class.getName()).orElseThrow();
        assertTrue(container.load(Calculator.class.getMethod("plain").toGenericString()).isEmpty());
        // A method of another class is refused even though its name is a valid generic string.
        assertTrue(container.load(String.class.getMethod("trim").toGenericString()).isEmpty());
    }

    @Test
    void executeRefusesWrongArgumentsAndMissingInstancesAndWrapsFailures() {
        Service service = new GloopDecoratedServiceContainerResolver(CLASS_LOADER, clazz -> new Calculator(1))
                .get(Calculator.class.getName()).orElseThrow().load(SCALE).orElseThrow();

        // A String for the int dividend is rejected before the call, and the message names the
        // parameter in quotes.
        ServiceExecutionException wrongType = assertThrows(ServiceExecutionException.class,
                () -> service.execute(Map.of("dividend", "four", "divisor", 2)));
        assertTrue(wrongType.getMessage().contains("'dividend'"), wrongType.getMessage());

        // A divisor of 0 makes the integer division in scale throw, and execute keeps that
        // ArithmeticException as the cause.
        ServiceExecutionException failure = assertThrows(ServiceExecutionException.class,
                () -> service.execute(Map.of("dividend", 4, "divisor", 0)));
        assertInstanceOf(ArithmeticException.class, failure.getCause());

        Service withoutInstance = new GloopDecoratedServiceContainerResolver(CLASS_LOADER)
                .get(Calculator.class.getName()).orElseThrow().load(SCALE).orElseThrow();
        // With no factory there is no instance to call scale on, and this failure is an
        // IllegalArgumentException, not a ServiceExecutionException.
        assertThrows(IllegalArgumentException.class, () -> withoutInstance.execute(Map.of("dividend", 4, "divisor", 2)));
    }

    static final class Calculator {

        private final int factor;

        Calculator(int factor) {
            this.factor = factor;
        }

        @GloopComment("Scales a number")
        @GloopParameter(name = "scaled", value = "The scaled number")
        public int scale(@GloopParameter(name = "dividend", value = "The number to scale") int number, int divisor) {
            // Multiplies before dividing, so integer division truncates only the product: 5 * 1 /
            // 2 gives 2.
            return number * factor / divisor;
        }

        public int plain() {
            return factor;
        }
    }
}
