/*
 * Asks the server to delete one server-wide waypoint by key. The server first requires that the
 * sender passes the m_20310_(2) check; a sender who fails it gets a message and nothing is
 * removed.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.server.waypoint.ServerWaypointService;

public class C2SRemoveServerWaypointPacket {
    private final String key;

    /**
     * The key must not be null, because length() is called on it. It is cut to 64 characters to
     * match the cap that encode writes with.
     */
    public C2SRemoveServerWaypointPacket(String key) {
        this.key = key.length() > 64 ? key.substring(0, 64) : key;
    }

    public C2SRemoveServerWaypointPacket(FriendlyByteBuf buf) {
        this.key = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(key, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // The sender's m_20194_() result must be present, because the removal is applied to
            // it.
            if (sender == null || sender.m_20194_() == null) return;
            // Senders who fail this check get the refusal text through m_5661_, and the removal is
            // skipped.
            if (!sender.m_20310_(2)) {
                sender.m_5661_(Component.m_237113_("Only operators can delete server waypoints."), true);
                return;
            }
            ServerWaypointService.remove(sender.m_20194_(), key);
        });
        ctx.get().setPacketHandled(true);
    }
}
