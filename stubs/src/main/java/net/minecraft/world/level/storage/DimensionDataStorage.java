// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A level's SavedData, each in {@code <dataDir>/<name>.dat} as {data: {...}}: read on first use,
 * written by {@link #save()} when dirty.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataDir.resolve(name + ".dat");
            if (Files.exists(file)) {
                try {
                    // This stub passes null for the registry lookup and never uses the factory's
                    // dataFixType, whereas Minecraft passes the server's registries and updates
                    // old data before reading it.
                    data = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), null);
                } catch (Exception e) {
                    LOGGER.error("Could not load data {}: {}", file, e.toString());
                }
            }
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataDir);
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), null));
                NbtIo.writeCompressed(root, dataDir.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (Exception e) {
                LOGGER.error("Could not save data {}: {}", name, e.toString());
            }
        });
    }
}
