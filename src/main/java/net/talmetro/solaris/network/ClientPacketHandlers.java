/*
 * Receives the decoded fields of server-to-client packets and passes them to client subsystems:
 * chunk colour resampling, capability flags, shared exploration and veins, waypoints, transient
 * markers, the claims overlay and pings. Server-wide and guild waypoint sets share one reconciling
 * routine, which keeps them apart through id prefixes. It adds or updates the listed waypoints,
 * removes stale ones that carry its prefix, and then saves. Tick durations are turned into
 * milliseconds by multiplying by 50.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.client.color.ChunkColorEvents;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.overlay.ClaimOverlay;
import net.talmetro.solaris.client.ping.PingTracker;
import net.talmetro.solaris.client.render.SolarisTexture;
import net.talmetro.solaris.client.waypoint.TransientMarkers;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointIcon;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedExplorationClient;
import net.talmetro.solaris.common.SharedVeinClient;
import net.talmetro.solaris.common.SharedVeinEntry;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.server.ServerCapabilities;

/**
 * Client-side packet handlers.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {

    /**
     * syncManagedWaypoints removes only ids that start with its own prefix, so a guild sync never
     * deletes server waypoints, and a server sync never deletes guild ones or waypoints without a
     * prefix.
     */
    public static final String SERVER_WAYPOINT_PREFIX = "server:";
    public static final String GUILD_WAYPOINT_PREFIX = "guild:";

    private ClientPacketHandlers() {
    }

    /**
     * Does nothing if there is no client level, if the level's dimension id string is not equal to
     * dimension, or if the m_7232_ check on the chunk fails.
     */
    public static void forceUpdateChunk(String dimension, int chunkX, int chunkZ) {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        if (level == null || !level.m_46472_().m_135782_().toString().equals(dimension)) return;
        if (!level.m_7232_(chunkX, chunkZ)) return;
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        ChunkKey key = ChunkKey.of(level, pos);
        ChunkColorEvents.resample(level, key, pos);
        // Every cached texture is invalidated, not only the one covering this chunk.
        SolarisTexture.invalidateAll();
    }

    /**
     * The flags are stored first, so the log line shows the values just received.
     */
    public static void serverCapabilities(int flags, int uploadChunksPerSecond) {
        ServerCapabilities.setFlags(flags, uploadChunksPerSecond);
        PhoenixSolaris.LOGGER.info(
                "[Solaris] Server features: deathMarkers={}, sharedExploration={}, sharedVeins={}, playerPositions={}",
                ServerCapabilities.serverDeathMarkers(), ServerCapabilities.sharedExploration(),
                ServerCapabilities.sharedVeins(), ServerCapabilities.playerPositions());
    }

    public static void sharedChunks(String dimension, List<SharedChunkBlob> blobs) {
        SharedExplorationClient.receiveChunks(dimension, blobs);
    }

    public static void sharedUploadWant(String dimension, int minChunkX, int minChunkZ, long[] want) {
        SharedExplorationClient.receiveWant(dimension, minChunkX, minChunkZ, want);
    }

    public static void sharedVeins(int flags, List<SharedVeinEntry> entries) {
        SharedVeinClient.receive(flags, entries);
    }

    /**
     * Adds a death marker waypoint at the reported position, in the "Deaths" category for the
     * local player's own deaths and "Guild Deaths" otherwise.
     */
    public static void deathMarker(String dimension, int x, int y, int z, String playerName, boolean own) {
        // When death markers are turned off in the client config, the packet is ignored.
        if (!SolarisConfig.DEATH_MARKERS.get()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        ResourceLocation dim = new ResourceLocation(dimension);
        if (!WaypointManager.canPlace(dim)) return;

        // Own deaths get the plain name "Death" and one colour; other players' deaths include the
        // player's name and use a second colour.
        Waypoint waypoint = new Waypoint(
                own ? "Death" : "Death: " + playerName,
                dim, x, y, z,
                own ? "FF3B30" : "FF8A00");
        waypoint.icon = WaypointIcon.DANGER.name();
        waypoint.category = own ? "Deaths" : "Guild Deaths";
        WaypointManager.add(waypoint);
    }

    public static void serverWaypoints(List<S2CServerWaypointsPacket.Entry> entries) {
        syncManagedWaypoints(SERVER_WAYPOINT_PREFIX, entries);
    }

    public static void guildWaypoints(List<S2CServerWaypointsPacket.Entry> entries) {
        syncManagedWaypoints(GUILD_WAYPOINT_PREFIX, entries);
    }

    /**
     * Mirror a server-managed waypoint set (server-wide or guild) into the client's
     * WaypointManager. Entries get an id with the given prefix and are locked; waypoints with that
     * prefix that are missing from the list are removed.
     */
    private static void syncManagedWaypoints(String prefix, List<S2CServerWaypointsPacket.Entry> entries) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        Set<String> keep = new HashSet<>();
        // The loops walk a snapshot copy, so adding or removing waypoints in WaypointManager does
        // not change the list being iterated. Waypoints added during this call are therefore not
        // in the snapshot.
        List<Waypoint> existing = new ArrayList<>(WaypointManager.getAll());
        for (S2CServerWaypointsPacket.Entry e : entries) {
            String id = prefix + e.key();
            keep.add(id);
            Waypoint target = null;
            // This is a linear lookup by full prefixed id for every entry, so the cost grows with
            // entries times existing waypoints.
            for (Waypoint w : existing) {
                if (id.equals(w.id)) {
                    target = w;
                    break;
                }
            }
            if (target == null) {
                Waypoint w = new Waypoint(e.name(), new ResourceLocation(e.dimension()),
                        e.x(), e.y(), e.z(), e.color());
                w.id = id;
                w.icon = e.icon();
                w.category = e.category();
                w.locked = true;
                WaypointManager.add(w);
            } else {
                target.name = e.name();
                target.dimension = e.dimension();
                target.x = e.x();
                target.y = e.y();
                target.z = e.z();
                target.color = e.color();
                target.icon = e.icon();
                target.category = e.category();
                // Locked is set again on every sync, so managed waypoints stay locked even if it
                // was changed locally.
                target.locked = true;
            }
        }

        // For example, if server:a and server:b exist and the list has only key a, then server:b
        // is removed, while guild:x and waypoints without a prefix are left alone.
        for (Waypoint w : existing) {
            if (w.id != null && w.id.startsWith(prefix) && !keep.contains(w.id)) {
                WaypointManager.remove(w.id);
            }
        }
        // Saving happens once, after all additions, updates and removals.
        WaypointManager.save();
    }

    /** Puts, removes or clears transient markers. */
    public static void marker(S2CMarkerPacket.Op op, String key, String name, String dimension,
                              int x, int y, int z, String color, String icon, String category,
                              int durationTicks) {
        switch (op) {
            case PUT -> {
                Waypoint w = new Waypoint(name, new ResourceLocation(dimension), x, y, z, color);
                w.id = TransientMarkers.ID_PREFIX + key;
                w.icon = icon;
                w.category = category;
                w.locked = true;
                // Ticks become milliseconds at 50 per tick, and the long multiplication avoids int
                // overflow; for example, 100 ticks gives 5000. A duration of zero or less is
                // passed on as 0.
                TransientMarkers.put(key, w, durationTicks > 0 ? durationTicks * 50L : 0);
            }
            case REMOVE -> TransientMarkers.remove(key);
            // For CLEAR, key is treated as a prefix rather than a single marker key.
            case CLEAR -> TransientMarkers.clearPrefix(key);
        }
    }

    /** Passes claim owners to the claims overlay. */
    public static void claims(String dimension, int centerX, int centerZ, int radius,
                              List<S2CClaimsPacket.Owner> owners) {
        ClaimOverlay.INSTANCE.apply(new ResourceLocation(dimension), centerX, centerZ, radius, owners);
    }

    /**
     * Shows a timed ping beacon plus, for pings from other players, a small action-bar notice.
     */
    public static void ping(String sender, String dimension, int x, int y, int z, int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // The duration uses the same 50 ms per tick conversion, but here nothing checks for zero
        // or negative values.
        PingTracker.add(sender, new ResourceLocation(dimension), x, y, z, durationTicks * 50L);
        // Pings whose sender name equals the local player's name get no notice.
        if (!sender.equals(mc.f_91074_.m_36316_().getName())) {
            mc.f_91074_.m_5661_(Component.m_237113_(sender + " pinged a location"), true);
        }
    }
}
