package net.talmetro.solaris.client.waypoint;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Snaps waypoints onto actual ground using only the heightmap and loaded block states.
 */
public final class WaypointPlacement {

    private WaypointPlacement() {}

    /**
     * Returns the ground Y for a marker waypoint standing at {@code x, z}.
     *
     * <p>In dimensions with a ceiling, the search starts at {@code hintY}: it first climbs out of any solid
     * blocks (up to 48 blocks), then drops through open air (up to 128 blocks) onto the block below. In any
     * dimension, if the chunk is not loaded, {@code hintY} is returned unchanged.</p>
     */
    public static int groundY(Level level, int x, int z, int hintY) {
        if (!level.m_6042_().f_63856_() && level.m_7232_(x >> 4, z >> 4)) {
            // No ceiling in this dimension: the ground is the topmost block in the loaded column.
            return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        }
        if (!level.m_7232_(x >> 4, z >> 4)) {
            // Chunk not loaded: keep the hint.
            return hintY;
        }
        int min = level.m_141937_();
        // The upper height limit is exclusive, so the top usable Y is one less.
        int max = level.m_151558_() - 1;
        // The hint is clamped into the world's height range, so an out-of-range hint still starts
        // a valid scan.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, Mth.m_14045_(hintY, min, max), z);
        // Climb up until the position is air.
        for (int i = 0; i < 48 && pos.m_123342_() < max && !level.m_8055_(pos).m_60795_(); i++) {
            pos.m_122184_(0, 1, 0);
        }
        // Drop down while the block below is still air.
        for (int i = 0; i < 128 && pos.m_123342_() > min && level.m_8055_(pos.m_7495_()).m_60795_(); i++) {
            pos.m_122184_(0, -1, 0);
        }
        // This is the block under the final position. The 48-up and 128-down caps bound the scan,
        // so a longer gap can stop above the real ground.
        return pos.m_123342_() - 1;
    }
}
