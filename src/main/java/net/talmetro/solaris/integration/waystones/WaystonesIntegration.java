package net.talmetro.solaris.integration.waystones;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.integration.MarkerSync;
import net.talmetro.solaris.integration.ModMarkerSource;
import net.talmetro.solaris.integration.ModPresence;

/**
 * Shows the waystones a player has activated, plus all global ones, as Solaris markers.
 *
 * <p>The Waystones APIs are only referenced from {@link WaystonesBridge}, so this stays inert when
 * the mod is absent (which is why {@link #sync} returns early otherwise).
 */
public final class WaystonesIntegration implements ModMarkerSource {
    public static final String MOD_ID = "waystones";

    public static final WaystonesIntegration INSTANCE = new WaystonesIntegration();

    /**
     * Defaults for colour, icon and category. The bridge leaves all three null, so every waystone
     * marker uses them.
     */
    private final MarkerSync markers = new MarkerSync("7FD4FF", "CIRCLE", "Waystones");
    /** Set if this Waystones version's API broke us once, so we don't retry every cycle. */
    private boolean failed = false;

    private WaystonesIntegration() {}

    @Override
    public boolean isAvailable() {
        return ModPresence.isLoaded(MOD_ID);
    }

    /** Drop what was last sent to this player (see {@link ModMarkerSource#reset}). */
    @Override
    public void reset(UUID player) {
        markers.reset(player);
    }

    @Override
    public void sync(ServerPlayer player) {
        // Returning before the bridge is called keeps the Waystones classes unloaded when the mod
        // is missing.
        if (failed || !isAvailable()) {
            return;
        }
        // LinkageError catches API mismatches with the installed Waystones, and RuntimeException
        // catches failures while reading.
        try {
            Map<String, MarkerSync.Marker> desired = WaystonesBridge.collect(player);
            markers.apply(player, desired);
        } catch (LinkageError | RuntimeException e) {
            // Nothing shown resets this flag on the singleton, so waystones stay hidden until
            // restart.
            failed = true;
            PhoenixSolaris.LOGGER.error("Waystones is present but reading its waystones failed (its API may differ from the version Solaris was built against); they won't be shown on the map this session.", e);
        }
    }
}
