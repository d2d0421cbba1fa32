package net.talmetro.solaris.server;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.network.S2CServerCapabilitiesPacket;

/**
 * Client-side record of which optional server features are live, as announced by the server.
 * Cleared on logout so nothing from a previous server leaks into the next session.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ServerCapabilities {

    /** The S2CServerCapabilitiesPacket bits CapabilityService sent. */
    private static int flags = 0;
    private static int uploadChunksPerSecond = 0;

    private ServerCapabilities() {}

    public static boolean serverDeathMarkers() {
        return (flags & S2CServerCapabilitiesPacket.DEATH_MARKERS) != 0;
    }

    public static boolean sharedExploration() {
        return (flags & S2CServerCapabilitiesPacket.SHARED_EXPLORATION) != 0;
    }

    public static boolean sharedVeins() {
        return (flags & S2CServerCapabilitiesPacket.SHARED_VEINS) != 0;
    }

    public static boolean playerPositions() {
        return (flags & S2CServerCapabilitiesPacket.PLAYER_POSITIONS) != 0;
    }

    /** The server's per-player shared-exploration upload rate; 0 until the server has sent one. */
    public static int uploadChunksPerSecond() {
        return uploadChunksPerSecond;
    }

    /**
     * Both values are replaced whole, so a bit the server clears is cleared here too.
     */
    public static void setFlags(int value, int uploadRate) {
        flags = value;
        uploadChunksPerSecond = uploadRate;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Everything reads as off, and the rate reads as 0, until the next server sends its
        // capabilities.
        flags = 0;
        uploadChunksPerSecond = 0;
    }
}
