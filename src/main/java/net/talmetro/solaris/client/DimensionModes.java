package net.talmetro.solaris.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.level.Level;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * Decides cave vs surface minimap rendering for the dimension the player stands in. Manual lists
 * win over vanilla dimension-type flags; entries ending in {@code :*} match a whole namespace.
 */
public final class DimensionModes {

    private DimensionModes() {}

    /**
     * The surface list is checked first, so an id in both lists renders as surface. When neither
     * list matches, the level's own dimension type decides.
     */
    public static boolean isCaveDimension(Level level) {
        String id = level.m_46472_().m_135782_().toString().toLowerCase(Locale.ROOT);
        if (matches(SolarisConfig.SURFACE_MODE_DIMENSIONS.get(), id)) return false;
        if (matches(SolarisConfig.CAVE_MODE_DIMENSIONS.get(), id)) return true;
        return level.m_6042_().f_63856_();
    }

    private static boolean matches(List<? extends String> entries, String dimensionId) {
        for (String entry : entries) {
            String pattern = entry.trim().toLowerCase(Locale.ROOT);
            if (pattern.endsWith(":*")) {
                // Only the '*' is cut off and the colon stays, so "minecraft:*" matches
                // "minecraft:overworld" but not "minecraftx:foo".
                if (dimensionId.startsWith(pattern.substring(0, pattern.length() - 1))) return true;
            } else if (pattern.equals(dimensionId)) {
                return true;
            }
        }
        return false;
    }
}
