// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one kind. */
public class ListTag implements Tag {
    final List<Tag> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public boolean add(Tag tag) {
        if (!items.isEmpty() && items.get(0).getId() != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to a list of " + elementType());
        }
        return items.add(tag);
    }

    /** The compound at {@code i}, or an empty one when out of range or of another kind. */
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }
}
