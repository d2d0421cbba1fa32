package net.talmetro.solaris.integration;

import net.minecraftforge.fml.ModList;

/** Whether an optional mod is installed, from Forge's mod list. */
public final class ModPresence {

    private ModPresence() {}

    public static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
