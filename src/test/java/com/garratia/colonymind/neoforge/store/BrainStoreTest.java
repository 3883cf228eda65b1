/*
 * Round-trips a BrainStore through a gzip-compressed NBT temp file and checks that load drops an
 * entry whose data cannot be decoded while keeping the rest. Brains are compared by their
 * BrainCodec byte encoding, so a match covers everything the codec writes, not only the fields the
 * test names.
 */
package com.garratia.colonymind.neoforge.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.codec.BrainCodec;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

/** BrainStore.save/load through an NBT file, and a corrupt entry skipped on load. */
class BrainStoreTest {

    /**
     * Encodes a brain with BrainCodec so two brains can be compared with assertArrayEquals; equal
     * arrays mean every encoded field matched.
     */
    private static byte[] bytes(CitizenBrain b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BrainCodec.write(b, new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    void brainsComeBackFromTheNbtFile() throws Exception {
        BrainStore store = new BrainStore();
        CitizenBrain a = store.getOrCreate("1:1", "medieval");
        // Gives the first brain a perceived zombie so its encoding holds more than a fresh
        // brain's, which gives the round trip something it could lose.
        a.perceive(new Percept(PerceptType.SAW_HOSTILE, 10).subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie"));
        store.getOrCreate("1:2", "nordic");
        Path file = Files.createTempFile("brains", ".dat");
        // save fills the given tag and returns it, and writeCompressed then gzips that tag into
        // the temp file that load reads back.
        NbtIo.writeCompressed(store.save(new CompoundTag(), null), file);

        BrainStore back = BrainStore.load(NbtIo.readCompressed(file), null);
        assertEquals(2, back.size());
        assertArrayEquals(bytes(a), bytes(back.peek("1:1")));
        assertEquals("nordic", back.peek("1:2").styleId);
    }

    @Test
    void aCorruptEntryIsSkippedAndTheRestLoad() throws Exception {
        BrainStore store = new BrainStore();
        store.getOrCreate("1:1", "medieval");
        CompoundTag tag = store.save(new CompoundTag(), null);
        CompoundTag bad = new CompoundTag();
        bad.putString("key", "1:2");
        bad.put("data", new ByteArrayTag(new byte[] {1, 2, 3}));
        // 10 is the NBT type id of a compound, so this fetches the saved entries list and appends
        // a hand-built entry for key 1:2 holding three arbitrary bytes as its data.
        tag.getList("entries", 10).add(bad);

        BrainStore back = BrainStore.load(tag, null);
        // Only 1:1 survives: the bad entry neither makes load throw nor shows up under its key.
        assertEquals(1, back.size());
        assertNull(back.peek("1:2"));
    }
}
