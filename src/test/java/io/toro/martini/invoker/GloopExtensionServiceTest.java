/*
 * Tests the registry of extension services: static Gloop-commented methods of the classes named in
 * a given resource, one container per class. stream filters containers by a query on their names
 * and is expected to give them in name order; container finds one by its name. The
 * GloopExtensionService constructor itself refuses instance methods and methods marked GloopHide.
 */
package io.toro.martini.invoker;

import static com.google.common.collect.MoreCollectors.onlyElement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.gloop.annotation.GloopComment;
import io.toro.gloop.annotation.GloopHide;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GloopExtensionServiceTest {

    @Test
    void listsFindsAndExecutesTheExtensionServicesOfTheListedClasses() {
        FilteredServiceContainerRegistry registry = new GloopExtensionServiceContainerRegistry(
                GloopExtensionServiceTest.class.getClassLoader(), "extension-services.properties");

        // A null query lists every container, MathFunctions before TextFunctions.
        assertEquals(List.of(MathFunctions.class.getName(), TextFunctions.class.getName()),
                registry.stream(null).map(ServiceContainer::name).toList());
        // The query "Text" leaves only the container whose name contains it; the MathFunctions
        // name does not.
        assertEquals(List.of(TextFunctions.class.getName()),
                registry.stream("Text").map(ServiceContainer::name).toList());

        ServiceContainer container = registry.container(TextFunctions.class.getName()).orElseThrow();
        // onlyElement throws unless exactly one service is present: hidden, instance and the
        // uncommented plain method are all left out, leaving upper.
        Service upper = container.services().stream().collect(onlyElement());
        // Extension services are named by Method.toGenericString, static modifier included.
        assertEquals("public static java.lang.String io.toro.martini.invoker.GloopExtensionServiceTest$TextFunctions.upper(java.lang.String)", upper.name());
        assertEquals("ABC", upper.execute(Map.of("text", "abc")));
        assertTrue(upper.supports(Map.of("text", String.class)));
        // An Object argument is not enough for a String parameter; the argument type must fit the
        // parameter, not the reverse.
        assertFalse(upper.supports(Map.of("text", Object.class)));
    }

    @Test
    void refusesAnInstanceOrHiddenMethod() {
        // The constructor checks the method itself, so a non-static or hidden method fails here
        // before any registry is involved.
        assertThrows(IllegalArgumentException.class, () -> new GloopExtensionService(TextFunctions.class.getMethod("instance", String.class)));
        assertThrows(IllegalArgumentException.class, () -> new GloopExtensionService(TextFunctions.class.getMethod("hidden", String.class)));
    }

    static final class TextFunctions {

        @GloopComment("Upper-cases a text")
        public static String upper(String text) {
            return text.toUpperCase();
        }

        @GloopHide
        @GloopComment("Hidden")
        public static String hidden(String text) {
            return text;
        }

        @GloopComment("Not static")
        public String instance(String text) {
            return text;
        }

        public static String plain(String text) {
            return text;
        }
    }

    static final class MathFunctions {

        @GloopComment("Squares a number")
        public static int square(int number) {
            return number * number;
        }
    }
}
