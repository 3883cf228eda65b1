// Stand-in for the NeoForge mod loader (FML), written for ColonyMind's host; not the real API.
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the mods on the class path by their {@link Mod} annotation (class files are searched for the
 * annotation's descriptor; only those that hold it are loaded), gives each its own mod bus (the real
 * bus) and constructs it with {@code (IEventBus, ModContainer)}.
 */
public final class Loader {
    private static final Logger LOGGER = LoggerFactory.getLogger(Loader.class);
    private final List<IEventBus> modBuses = new ArrayList<>();
    private final List<Object> mods = new ArrayList<>();

    /** Constructs every {@code @Mod} class found on the class path. */
    public void loadMods() {
        for (Class<?> cls : annotated(Mod.class)) {
            String id = cls.getAnnotation(Mod.class).value();
            IEventBus bus = BusBuilder.builder().build();
            try {
                mods.add(cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, new ModContainer(id)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + id, e);
            }
            modBuses.add(bus);
            LOGGER.info("Loaded mod {} ({})", id, cls.getName());
        }
    }

    /** The constructed mod instances. */
    public List<Object> mods() {
        return mods;
    }

    /** Posts {@code event} on every mod's bus. */
    public void postModBus(Event event) {
        for (IEventBus bus : modBuses) bus.post(event);
    }

    /** The classes on the class path annotated with {@code annotation} (a runtime-retained class annotation). */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        ClassLoader cl = Loader.class.getClassLoader();
        try {
            for (String name : classesHolding(descriptor)) {
                Class<?> cls = Class.forName(name, false, cl);
                if (cls.isAnnotationPresent(annotation)) found.add(cls);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** Names of the class files on the class path whose bytes contain {@code needle}. */
    private static List<String> classesHolding(byte[] needle) {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                            if (contains(Files.readAllBytes(f), needle)) names.add(className(root.relativize(f).toString()));
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (JarEntry e : jar.stream().filter(e -> e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")).toList()) {
                            try (InputStream in = jar.getInputStream(e)) {
                                if (contains(in.readAllBytes(), needle)) names.add(className(e.getName()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('\\', '/').replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
