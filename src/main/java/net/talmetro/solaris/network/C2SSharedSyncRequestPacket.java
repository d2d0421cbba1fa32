/*
 * Sends the server a sync request for one dimension's chunk window, which starts at minChunkX and
 * minChunkZ. It carries a long array named have. The server acts on the request only when that
 * array holds exactly SharedChunkFormat.WINDOW entries, and then passes everything to
 * SharedExplorationService.handleSyncRequest.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.common.SharedChunkFormat;
import net.talmetro.solaris.server.exploration.SharedExplorationService;

public class C2SSharedSyncRequestPacket {
    private final String dimension;
    private final int minChunkX;
    private final int minChunkZ;
    /**
     * The length of this array is not checked when it is decoded; handle checks it against
     * SharedChunkFormat.WINDOW.
     */
    private final long[] have;

    public C2SSharedSyncRequestPacket(String dimension, int minChunkX, int minChunkZ, long[] have) {
        this.dimension = dimension;
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        this.have = have;
    }

    public C2SSharedSyncRequestPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        this.minChunkX = buf.readInt();
        this.minChunkZ = buf.readInt();
        this.have = buf.m_178381_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(dimension, 128);
        buf.writeInt(minChunkX);
        buf.writeInt(minChunkZ);
        buf.m_130091_(have);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A request whose array has the wrong length is dropped without any error. The count
            // checks in the other upload packets throw instead.
            if (sender == null || have.length != SharedChunkFormat.WINDOW) return;
            SharedExplorationService.handleSyncRequest(sender, dimension, minChunkX, minChunkZ, have);
        });
        ctx.get().setPacketHandled(true);
    }
}
