/*
 * Runs one service of each kind end to end: a Gloop service found through a caller-supplied
 * GloopResolver, the Gloop-annotated methods of Greetings run on an instance the caller supplies,
 * and the extension services listed on the class path. Each is found, printed by describe and
 * executed with a map of arguments by name. AddService, Greetings and TextFunctions are the sample
 * targets.
 */
package io.toro.martini.invoker;

import io.toro.gloop.annotation.GloopComment;
import io.toro.gloop.annotation.GloopParameter;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopClassLoader;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.GroovyCompilerEngine;

import java.util.Map;

/**
 * <p>
 * The caller's part: finds, describes and executes a service of each of the three kinds.
 * </p>
 */
public final class InvokerExample {

    /**
     * getMethod can throw the checked NoSuchMethodException, hence the throws clause.
     */
    public static void main(String[] args) throws Exception {
        ClassLoader classLoader = InvokerExample.class.getClassLoader();

        // A Gloop service, found by the caller's resolver
        GloopResolver gloopResolver = name -> name.equals("example.Add") ? new AddService() : null;
        // The resolver gives null for any name but example.Add, so get would be empty and
        // orElseThrow would throw NoSuchElementException.
        ServiceContainerResolver gloopServices = new GloopServiceContainerResolver(new GloopClassLoader(classLoader), gloopResolver);
        gloopServices.setParameterDiscoverer(new GloopParameterDiscoverer());
        gloopServices.setCompilerEngine(new GroovyCompilerEngine());
        // The container and the service are both named example.Add.
        Service add = gloopServices.get("example.Add").orElseThrow().load("example.Add").orElseThrow();
        describe(add);
        // AddService adds the two inputs by position: 2 + 3 prints 5.
        System.out.println("2 + 3 = " + add.execute(Map.of("a", 2, "b", 3)));

        // Gloop-decorated methods of a class, on an instance that the caller provides
        ServiceContainer greetings = new GloopDecoratedServiceContainerResolver(classLoader, clazz -> new Greetings("Hello"))
                .get(Greetings.class.getName()).orElseThrow();
        // Prints every service the container lists for Greetings.
        greetings.services().forEach(InvokerExample::describe);
        // load takes the method's generic string, not the simple name greet.
        Service greet = greetings.load(Greetings.class.getMethod("greet", String.class).toGenericString()).orElseThrow();
        // Runs on the factory's instance, so the salutation is "Hello" and this prints "Hello,
        // Martini!".
        System.out.println(greet.execute(Map.of("person", "Martini")));

        // Gloop extension services, listed in META-INF/services/io.toro.gloop.runtime.GloopService
        GloopExtensionServiceContainerRegistry registry = new GloopExtensionServiceContainerRegistry(classLoader);
        // A null query lists every extension container.
        System.out.println("extension containers " + registry.stream(null).map(ServiceContainer::name).toList());
        // Takes the first service of the TextFunctions container, its reverse method.
        Service reverse = registry.container(TextFunctions.class.getName()).orElseThrow().services().iterator().next();
        describe(reverse);
        // Reversing "invoker" prints "rekovni".
        System.out.println(reverse.execute(Map.of("text", "invoker")));
    }

    /**
     * Parameters and the return type print through Parameter's record toString.
     */
    private static void describe(Service service) {
        System.out.println("service " + service.name() + ": " + service.description());
        service.parameters().forEach(parameter -> System.out.println("  " + parameter));
        System.out.println("  returns " + service.returnType());
    }

    static final class AddService extends AbstractGloopService {

        AddService() {
            super("example.Add", new GloopModel("input", new GloopObject("a", Integer.class), new GloopObject("b", Integer.class)), "Adds two numbers");
        }

        @Override
        public GloopModel invokeService(GloopExecutionContext context) {
            // The input model, filled with the arguments, is the context's current variable
            // context.
            GloopModel input = context.getVariableContext();
            GloopObject sum = new GloopObject("sum", Integer.class);
            // Takes a and b by their position in the input model, not by name, so the input order
            // matters.
            sum.setValue((Integer) input.getGloopProperties().get(0).getValue() + (Integer) input.getGloopProperties().get(1).getValue());
            return new GloopModel("output", sum);
        }
    }

    static final class Greetings {

        private final String salutation;

        Greetings(String salutation) {
            this.salutation = salutation;
        }

        @GloopComment("Greets a person")
        @GloopParameter(name = "greeting", value = "The greeting")
        public String greet(@GloopParameter(name = "person", value = "Who to greet") String name) {
            // Builds from the salutation held by the instance the factory made, for example
            // "Hello, Martini!".
            return salutation + ", " + name + "!";
        }

        @GloopComment("Shouts a text")
        public static String shout(String text) {
            return text.toUpperCase() + "!";
        }
    }

    static final class TextFunctions {

        @GloopComment("Reverses a text")
        public static String reverse(String text) {
            return new StringBuilder(text).reverse().toString();
        }
    }

    static final class NumberFunctions {

        @GloopComment("Squares a number")
        public static int square(int number) {
            return number * number;
        }
    }
}
