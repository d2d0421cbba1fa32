/*
 * Carries a ping from server to client: a sender name, a dimension string, a block position and a
 * duration in ticks, which handle passes to ClientPacketHandlers.ping on the client's work queue.
 * encode and the buffer constructor use the same field order (sender, dimension, three ints, then
 * the duration), so a change to one must be mirrored in the other.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CPingPacket {

    private final String senderName;
    private final String dimension;
    private final int x;
    private final int y;
    private final int z;
    private final int durationTicks;

    public S2CPingPacket(String senderName, String dimension, int x, int y, int z, int durationTicks) {
        this.senderName = senderName;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.durationTicks = durationTicks;
    }

    public S2CPingPacket(FriendlyByteBuf buf) {
        // The sender name gets a smaller numeric argument than the dimension; the write in encode
        // passes the same argument, and the two must stay equal.
        this.senderName = buf.m_130136_(16);
        this.dimension = buf.m_130136_(128);
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.durationTicks = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.senderName, 16);
        buf.m_130072_(this.dimension, 128);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.m_130130_(this.durationTicks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final String sender = this.senderName;
        final String dim = this.dimension;
        final int px = this.x, py = this.y, pz = this.z;
        final int ticks = this.durationTicks;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.ping(sender, dim, px, py, pz, ticks)));
        ctx.get().setPacketHandled(true);
    }
}
