package net.talmetro.solaris.integration;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * A mod whose waypoints Solaris can show on the map. {@link ModMarkerEvents} drives them all from one
 * subscriber; each implementation declares its own mod id and keeps its API references confined
 * to a small {@code *Bridge}, so it stays inert without the mod installed.
 */
public interface ModMarkerSource {
    /** Whether this mod is loaded. */
    boolean isAvailable();

    /** Send this mod's markers to {@code player}, updating only what changed since the last sync. */
    void sync(ServerPlayer player);

    /**
     * Forget what was last sent to {@code player}, so {@link #sync} re-sends the full set. Called
     * whenever Solaris asks for its markers again.
     */
    void reset(UUID player);
}
