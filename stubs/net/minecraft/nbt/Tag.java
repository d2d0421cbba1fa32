// Stand-in (host stub) for Minecraft's Tag: one NBT value, written in a plain binary form by NbtIo.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_INT = 3;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    /** getId */
    byte m_7060_();

    /** getAsString */
    String m_7916_();

    void write(DataOutput out) throws IOException;
}
