package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.client.player.RemotePlayerTracker;

/**
 * Server → client: the positions of players in one dimension, passed to {@link RemotePlayerTracker}.
 *
 * <p>Hard-capped on decode ({@link #MAX_ENTRIES}) so a malformed length prefix can't force a huge allocation;
 * encode writes at most that many entries. Y is sent as a short and yaw as one byte (256 steps per turn).</p>
 */
public class S2CPlayerPositionsPacket {

    /** Hard cap on entries per packet. */
    public static final int MAX_ENTRIES = 512;

    /** One player: identity + name + block coords + facing. */
    public record Entry(UUID id, String name, int x, int y, int z, float yaw) {}

    private final ResourceLocation dimension;
    private final List<Entry> entries;

    public S2CPlayerPositionsPacket(ResourceLocation dimension, List<Entry> entries) {
        this.dimension = dimension;
        this.entries = entries;
    }

    public S2CPlayerPositionsPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130281_();
        int count = buf.m_130242_();
        // A count outside 0..MAX_ENTRIES fails the decode before any list is allocated.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many player entries: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130136_(16);
            int x = buf.readInt();
            int y = buf.readShort();
            int z = buf.readInt();
            // Yaw comes back signed, so byte -64 gives -90 degrees and byte 64 gives 90. The
            // resolution is 360/256, about 1.4 degrees.
            float yaw = buf.readByte() * 360.0f / 256.0f;
            entries.add(new Entry(id, name, x, y, z, yaw));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(this.dimension);
        // Entries beyond MAX_ENTRIES are dropped, so a decoded count never exceeds the cap.
        int count = Math.min(this.entries.size(), MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            Entry e = this.entries.get(i);
            buf.m_130077_(e.id());
            buf.m_130072_(e.name(), 16);
            buf.writeInt(e.x());
            // Y is written as a short, so only values in -32768..32767 survive; x and z keep full
            // ints.
            buf.writeShort(e.y());
            buf.writeInt(e.z());
            // Yaw 200 rounds to 142. The signed read turns that into -114, or -160.3 degrees,
            // which is the same heading.
            buf.writeByte(Math.round(e.yaw() * 256.0f / 360.0f));
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final ResourceLocation dim = this.dimension;
        final List<Entry> snapshot = this.entries;
        // The list is passed as is and applied only on the client dist, later on the work queue.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RemotePlayerTracker.apply(dim, snapshot)));
        ctx.get().setPacketHandled(true);
    }
}
