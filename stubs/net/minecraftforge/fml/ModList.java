// Stand-in (host stub) for Forge's ModList: which mods are installed in this run.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> mods = Set.of();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    void setMods(Set<String> mods) {
        this.mods = Set.copyOf(mods);
    }
}
