package io.toro.martini.invoker;

import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class GloopExtensionServiceContainerRegistry extends FilteredServiceContainerRegistry {

    private static final Logger logger = LoggerFactory.getLogger(GloopExtensionServiceContainerRegistry.class);

    private final Set<Class<?>> coreExtensionModuleClasses;

    GloopExtensionServiceContainerRegistry(ClassLoader classLoader) {
        this(classLoader, "META-INF/services/io.toro.gloop.runtime.GloopService");
    }

    GloopExtensionServiceContainerRegistry(ClassLoader classLoader, String serviceResourceLocation) {
        Objects.requireNonNull(classLoader, "classLoader is null");
        Objects.requireNonNull(serviceResourceLocation, "serviceResourceLocation is null");

        // Classes are scanned once here, and later queries read this fixed set.
        coreExtensionModuleClasses = extractExtensionModuleClasses(classLoader, serviceResourceLocation);
    }

    @Override
    Stream<ServiceContainer> stream(String query) {
        Predicate<String> filter = c -> true;

        // A null query matches every class. Otherwise the query is a substring match on the fully
        // qualified name.
        if (query != null)
            filter = string -> string.contains(query);

        // Mapping runs in parallel, and sorted() then gives a stable order. Containers that are
        // not Comparable would make sorting throw ClassCastException.
        return coreExtensionModuleClasses.parallelStream()
                .map(Class::getName)
                .filter(filter)
                .map(this::container)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .sorted();
    }

    @Override
    public Optional<ServiceContainer> container(String name) {
        // Exact name match only. Each call builds a new container, so service caches are not
        // shared between calls.
        return coreExtensionModuleClasses
            .parallelStream()
            .filter(extensionClass -> extensionClass.getName().equals(name))
            .findFirst()
            .map(GloopExtensionServiceContainer::new);
    }

    @VisibleForTesting
    Set<Class<?>> getCoreExtensionModuleClasses() {
        return coreExtensionModuleClasses;
    }

    @SuppressWarnings("Duplicates")
    static Set<Class<?>> extractExtensionModuleClasses(ClassLoader classLoader, String gloopServiceResourceLocation) {
        Set<Class<?>> serviceClasses = new HashSet<>();

        Enumeration<URL> urls;
        try {
            // Every matching resource visible to the loader is read, so several modules can each
            // contribute classes.
            urls = classLoader.getResources(gloopServiceResourceLocation);
        } catch (IOException e) {
            logger.warn("Failed to load Extension module resource [" + gloopServiceResourceLocation + "]. Extension module scanning is disabled", e);
            return Collections.emptySet();
        }

        while (urls.hasMoreElements()) {
            URL resource = urls.nextElement();

            Properties properties = new Properties();
            try (InputStream inputStream = resource.openStream()) {
                properties.load(inputStream);
            } catch (IOException e) {
                logger.warn("Unable to load [" + resource + "]", e);
                // One unreadable resource discards all classes collected so far, not only its own.
                return Collections.emptySet();
            }

            // Names may be separated by comma, semicolon or space. For example, "a.B, c.D" splits
            // into "a.B", "" and "c.D". A missing property yields a single empty entry.
            String[] serviceClassNames = properties.getProperty("serviceClasses", "").split("[,; ]");
            for (String serviceClassName : serviceClassNames) {
                try {
                    serviceClasses.add(classLoader.loadClass(serviceClassName));
                } catch (Throwable e) {
                    logger.warn("Couldn't find Gloop service class [" + serviceClassName + "]", e);
                }
            }
        }

        return serviceClasses;
    }

}
