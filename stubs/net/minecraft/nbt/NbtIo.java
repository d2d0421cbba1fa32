// Stand-in (host stub) for Minecraft's NbtIo: writes and reads a compound tag as a gzipped binary file.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // Gzips and writes only the compound payload; Minecraft's NbtIo.write is uncompressed and
        // puts the root's type byte and empty name first.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            tag.write(out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            // Reads back only that headerless payload, not the file layout Minecraft writes.
            return (CompoundTag) read(in, Tag.TAG_COMPOUND);
        }
    }

    private static Tag read(DataInput in, int type) throws IOException {
        switch (type) {
            case Tag.TAG_INT:
                return new IntTag(in.readInt());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new IntArrayTag(v);
            }
            case Tag.TAG_LIST: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    int t = in.readByte();
                    String key = in.readUTF();
                    tag.m_128365_(key, read(in, t));
                }
                return tag;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
