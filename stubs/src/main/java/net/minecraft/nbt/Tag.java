// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value; the stand-in has the kinds BrainStore stores (byte array, string, list, compound). */
public interface Tag {
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    /** Writes the payload (without type id or name), as in the NBT file format. */
    void write(DataOutput out) throws IOException;
}
