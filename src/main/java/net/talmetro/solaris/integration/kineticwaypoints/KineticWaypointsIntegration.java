package net.talmetro.solaris.integration.kineticwaypoints;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.integration.MarkerSync;
import net.talmetro.solaris.integration.ModMarkerSource;
import net.talmetro.solaris.integration.ModPresence;

/**
 * Shows the Create: Kinetic Waypoints waypoints a player can see as Solaris markers. The mod's API
 * is only referenced from {@link KineticWaypointsBridge}.
 */
public final class KineticWaypointsIntegration implements ModMarkerSource {
    public static final String MOD_ID = "create_kinetic_waypoints";

    public static final KineticWaypointsIntegration INSTANCE = new KineticWaypointsIntegration();

    /**
     * Defaults for colour, icon and category, used for every marker, since the bridge never sets
     * them.
     */
    private final MarkerSync markers = new MarkerSync("E0A030", "STAR", "Kinetic Waypoints");
    /** Set if this Kinetic Waypoints version's API broke us once, so we don't retry every cycle. */
    private boolean failed = false;

    private KineticWaypointsIntegration() {}

    @Override
    public boolean isAvailable() {
        return ModPresence.isLoaded(MOD_ID);
    }

    /** Drop what was last sent to this player, so the next {@link #sync} sends everything again. */
    @Override
    public void reset(UUID player) {
        markers.reset(player);
    }

    @Override
    public void sync(ServerPlayer player) {
        // Checking presence first means the bridge, and with it the mod's classes, is never
        // touched when the mod is absent.
        if (failed || !isAvailable()) {
            return;
        }
        // LinkageError covers API classes or methods that differ at runtime, while
        // RuntimeException covers failures while reading. Both disable this source.
        try {
            Map<String, MarkerSync.Marker> desired = KineticWaypointsBridge.collect(player);
            markers.apply(player, desired);
        } catch (LinkageError | RuntimeException e) {
            // Nothing shown clears this flag, and INSTANCE is a static singleton, so syncing stays
            // off for the rest of the session.
            failed = true;
            PhoenixSolaris.LOGGER.error("Create: Kinetic Waypoints is present but reading its waypoints failed (its API may differ from the version Solaris was built against); they won't be shown on the map this session.", e);
        }
    }
}
