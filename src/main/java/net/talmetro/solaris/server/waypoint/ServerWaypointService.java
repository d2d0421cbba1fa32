package net.talmetro.solaris.server.waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.network.S2CServerWaypointsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.ServerWaypointData;
import net.talmetro.solaris.server.SolarisServerUtil;

/**
 * Shared-waypoint loop: each mutation persists to {@link ServerWaypointData},
 * then the full snapshot is broadcast to every Solaris player.
 */
public final class ServerWaypointService {

    private ServerWaypointService() {}

    /** Derives a lowercase key slug (at most 40 characters) from a name. */
    public static String slug(String name) {
        String s = name.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_-]+", "_")
                .replaceAll("^_+|_+$", "");
        if (s.length() > 40) s = s.substring(0, 40);
        return s.isEmpty() ? "waypoint" : s;
    }

    public static List<ServerWaypointData.Entry> all(MinecraftServer server) {
        return ServerWaypointData.get(server.m_129783_()).all();
    }

    public static void put(MinecraftServer server, ServerWaypointData.Entry entry) {
        ServerWaypointData.get(server.m_129783_()).put(entry);
        // Persists first, so the broadcast snapshot already contains the new entry.
        broadcast(server);
    }

    public static boolean remove(MinecraftServer server, String key) {
        boolean removed = ServerWaypointData.get(server.m_129783_()).remove(key);
        // Nothing is sent when the key was absent.
        if (removed) broadcast(server);
        return removed;
    }

    /** Sends the current full snapshot to every player with Solaris installed. */
    public static void broadcast(MinecraftServer server) {
        // Each player triggers a fresh read of the full list, not a delta.
        for (ServerPlayer player : server.m_6846_().m_11314_()) sendTo(player);
    }

    /** Sends the full snapshot to one player (no-op if they lack Solaris). */
    public static void sendTo(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null || !SolarisServerUtil.hasSolaris(player)) return;
        List<S2CServerWaypointsPacket.Entry> out = new ArrayList<>();
        for (ServerWaypointData.Entry e : all(server)) {
            out.add(new S2CServerWaypointsPacket.Entry(e.key(), e.name(), e.dimension(),
                    e.x(), e.y(), e.z(), e.color(), e.icon(), e.category()));
        }
        SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CServerWaypointsPacket(out));
    }
}
