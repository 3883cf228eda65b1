// Stand-in for the game loader's transforming class loader, written for ColonyMind's host; not the real API.
package stubs.mixin;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game's classes (the stand-ins and the mod) from the class path itself and passes each through
 * the real Mixin transformer, so the mod's mixins are applied as the game loads them. Everything else (the
 * JDK, the libraries, Mixin, this package and the shared {@code Console}) comes from the parent.
 */
public final class MixinClassLoader extends ClassLoader {
    private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.neoforged.neoforge.",
            "net.neoforged.fml.", "net.neoforged.api.", "com.minecolonies.", "com.ldtteam.", "de.maxhenkel.",
            "com.garratia.colonymind.", "stubs.host."};
    private final IMixinTransformer transformer;

    /** A loader applying the given mixin config (a resource name like {@code colonymind.mixins.json}). */
    public MixinClassLoader(ClassLoader parent, String config) {
        super("game", parent);
        transformer = HostMixinService.boot(this, config);
    }

    /**
     * Runs {@code main}'s class again, its {@code main(String[])} loaded through a new mixin loader applying
     * {@code colonymind.mixins.json}; false when it already runs in one (then the caller goes on).
     */
    public static boolean launch(Class<?> main, String[] args) {
        if (main.getClassLoader() instanceof MixinClassLoader) return false;
        ClassLoader game = new MixinClassLoader(main.getClassLoader(), "colonymind.mixins.json");
        Thread.currentThread().setContextClassLoader(game);
        try {
            game.loadClass(main.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static boolean isGame(String name) {
        if (name.equals("stubs.host.Console")) return false;
        for (String p : GAME) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = HostMixinService.bytes(getParent(), name);
                if (bytes == null) throw new ClassNotFoundException(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
