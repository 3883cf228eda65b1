package com.garratia.colonymind.neoforge.store;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.codec.BrainCodec;
import com.garratia.colonymind.neoforge.ColonyMind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * SavedData holding every citizen's brain, each encoded with {@link BrainCodec}, all in one data
 * file in the world folder. Code that mutates a brain marks this store dirty via
 * {@link #setDirty()} so it is persisted through {@link #save} on the next save.
 */
public class BrainStore extends SavedData {

    /** World-relative name of the data file (data/<name>.dat). */
    public static final String NAME = "colonymind_brains";

    /**
     * Plain HashMap with no locking; the callers shown here use it from the server thread.
     */
    private final Map<String, CitizenBrain> brains = new HashMap<>();

    // ---- retrieval ----------------------------------------------------------

    /** The store lives in the overworld's data storage. */
    public static BrainStore get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Kept in the overworld so every dimension shares one brain map. computeIfAbsent reads the
        // file once and caches the instance.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BrainStore::new, BrainStore::load, null), NAME);
    }

    public CitizenBrain getOrCreate(String key, String rawColonyStyle) {
        // Marks dirty only when a brain is created. Callers that change an existing brain must
        // call setDirty themselves.
        return brains.computeIfAbsent(key, k -> {
            setDirty();
            return CitizenBrain.create(k, rawColonyStyle);
        });
    }

    /** Non-creating lookup — null if unknown. */
    public CitizenBrain peek(String key) {
        return brains.get(key);
    }

    /** Forget a brain. */
    public void remove(String key) {
        if (brains.remove(key) != null) {
            setDirty();
        }
    }

    public int size() {
        return brains.size();
    }

    // ---- persistence --------------------------------------------------------

    public static BrainStore load(CompoundTag tag, HolderLookup.Provider registries) {
        BrainStore store = new BrainStore();
        // getList returns an empty list when "entries" is absent or of another type, so a new
        // world loads as an empty store.
        ListTag entries = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            String key = entry.getString("key");
            byte[] data = entry.getByteArray("data");
            try {
                // A repeated key overwrites the earlier entry. A skipped entry is left out of the
                // map, so the next save drops it from the file for good.
                store.brains.put(key, BrainCodec.read(new DataInputStream(new ByteArrayInputStream(data))));
            } catch (Exception e) {
                // One corrupt/unrecognized entry shouldn't take down the whole load — skip just this citizen.
                ColonyMind.LOGGER.warn("[ColonyMind] Failed to load brain {}: {}", key, e.toString());
            }
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // HashMap order is arbitrary, and load does not depend on entry order.
        for (Map.Entry<String, CitizenBrain> e : brains.entrySet()) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BrainCodec.write(e.getValue(), new DataOutputStream(baos));
                CompoundTag entry = new CompoundTag();
                entry.putString("key", e.getKey());
                entry.put("data", new ByteArrayTag(baos.toByteArray()));
                entries.add(entry);
            } catch (Exception ex) {
                // A brain that fails to encode is skipped so the rest still get saved.
                ColonyMind.LOGGER.warn("[ColonyMind] Failed to save brain {}: {}", e.getKey(), ex.toString());
            }
        }
        tag.put("entries", entries);
        return tag;
    }
}
