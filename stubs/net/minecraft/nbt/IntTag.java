// Stand-in (host stub) for Minecraft's IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag implements Tag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public String m_7916_() {
        return Integer.toString(value);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }
}
