/*
 * Drives the marker sources from Forge events. A Solaris sync request resets and fully resends
 * each source, a periodic player tick sends only changes, and logout forgets what was sent.
 * Sources run in list order.
 */
package net.talmetro.solaris.integration;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.api.SolarisMarkerSyncEvent;
import net.talmetro.solaris.integration.kineticwaypoints.KineticWaypointsIntegration;
import net.talmetro.solaris.integration.waystones.WaystonesIntegration;

/** Forge-bus wiring for the mod marker sources (see {@link ModMarkerSource}). */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModMarkerEvents {
    private static final List<ModMarkerSource> SOURCES =
        List.of(KineticWaypointsIntegration.INSTANCE, WaystonesIntegration.INSTANCE);
    private static final int SYNC_INTERVAL_TICKS = 100;

    private ModMarkerEvents() {}

    @SubscribeEvent
    public static void onMarkerSync(SolarisMarkerSyncEvent event) {
        for (ModMarkerSource source : SOURCES) {
            // Resetting first empties the diff, so every marker is sent again.
            source.reset(event.getPlayer().m_20148_());
            source.sync(event.getPlayer());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases, so acting only on END syncs once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Only server players, and only when f_19797_ is a multiple of 100 (0, 100, 200…).
        if (event.player instanceof ServerPlayer player && player.f_19797_ % SYNC_INTERVAL_TICKS == 0) {
            for (ModMarkerSource source : SOURCES) {
                source.sync(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        for (ModMarkerSource source : SOURCES) {
            // Drops the player's sent-state, so a returning player gets the full set.
            source.reset(event.getEntity().m_20148_());
        }
    }
}
