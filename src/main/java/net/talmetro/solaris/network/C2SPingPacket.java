/*
 * Carries a pinged block position from the client to the server as three ints. The buffer
 * constructor reads x, y and z in the same order that encode writes them. handle passes the
 * position and the sender to PingService.handle on the server's main thread.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.server.players.PingService;

/**
 * C2S: the sender pings a block position in their own dimension.
 */
public class C2SPingPacket {
    private final int x, y, z;

    public C2SPingPacket(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public C2SPingPacket(FriendlyByteBuf buf) {
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Without a sending player there is nobody to ping for, so the packet is dropped.
            if (sender == null) return;
            PingService.handle(sender, x, y, z);
        });
        ctx.get().setPacketHandled(true);
    }
}
