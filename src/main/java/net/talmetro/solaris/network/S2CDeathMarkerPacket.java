/*
 * Sends the client one death position with the player's name and an own flag. The client handler
 * uses these to add a waypoint whose name, colour and category depend on whether the death is the
 * local player's. The decoder reads the fields in the same order and with the same string caps
 * that encode writes them.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: a death marker to place on the client's map.
 */
public class S2CDeathMarkerPacket {
    private final String dimension;
    private final int x, y, z;
    private final String playerName;
    private final boolean own;

    public S2CDeathMarkerPacket(String dimension, int x, int y, int z, String playerName, boolean own) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.playerName = playerName;
        this.own = own;
    }

    public S2CDeathMarkerPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        // The name is capped at 16 on both sides, and the dimension at 128, so reading and writing
        // stay symmetric.
        this.playerName = buf.m_130136_(16);
        // The own flag decides between the "Deaths" and "Guild Deaths" categories on the client.
        this.own = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(dimension, 128);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.m_130072_(playerName, 16);
        buf.writeBoolean(own);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final String dim = dimension;
        final int px = x, py = y, pz = z;
        final String name = playerName;
        final boolean mine = own;
        // As in the claims packet, DistExecutor keeps ClientPacketHandlers from running when not
        // on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.deathMarker(dim, px, py, pz, name, mine)));
        ctx.get().setPacketHandled(true);
    }
}
