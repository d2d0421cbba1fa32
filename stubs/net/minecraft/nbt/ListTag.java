// Stand-in (host stub) for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!items.isEmpty() && items.get(0).m_7060_() != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + items.get(0).m_7060_());
        }
        items.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Accepts a tag of any type; Minecraft's ListTag.set throws UnsupportedOperationException
        // on a type mismatch.
        return items.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    /** getCompound: an empty compound when the element is missing or of another type. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** Element type, 0 when empty. */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public String m_7916_() {
        // Java list text from each tag's toString, not SNBT as in Minecraft.
        return items.toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }
}
