package net.talmetro.solaris.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Event for a player's Solaris marker sync; listeners can re-send their custom
 * {@link SolarisMarkers} from the handler.
 */
public class SolarisMarkerSyncEvent extends Event {

    /**
     * Fixed at construction, so every listener for this event sees the same player.
     */
    private final ServerPlayer player;

    public SolarisMarkerSyncEvent(ServerPlayer player) {
        this.player = player;
    }

    /** The player whose markers are being synced. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
