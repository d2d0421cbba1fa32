// Stand-in (host stub) for Minecraft's DimensionDataStorage: caches saved data by name, reads it from
// <folder>/<name>.dat on first use and writes the dirty ones back on save.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder.resolve(name + ".dat");
            try {
                // A read failure throws here, unlike Minecraft, which logs it and starts from
                // freshly created data.
                data = Files.exists(file) ? load.apply(NbtIo.read(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            // The root holds only the data compound, without the DataVersion that Minecraft
            // writes.
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                NbtIo.write(root, folder.resolve(e.getKey() + ".dat"));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().clearDirty();
        }
    }
}
