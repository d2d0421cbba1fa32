/*
 * Carries a list of waypoint entries from server to client using the record type and field order
 * of S2CServerWaypointsPacket, then hands the decoded list to ClientPacketHandlers.guildWaypoints.
 * encode writes a count followed by each entry's nine fields, and the buffer constructor reads
 * them back in that same order, so the two must change together and stay in step with
 * S2CServerWaypointsPacket to keep one layout. handle defers the client call onto the work queue
 * and marks the packet handled.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the guild waypoint set.
 *
 * <p>Uses the same {@link S2CServerWaypointsPacket.Entry} record and wire layout as
 * {@link S2CServerWaypointsPacket}, but is handled separately on the client.</p>
 */
public class S2CGuildWaypointsPacket {

    private final List<S2CServerWaypointsPacket.Entry> entries;

    public S2CGuildWaypointsPacket(List<S2CServerWaypointsPacket.Entry> entries) {
        this.entries = entries;
    }

    public S2CGuildWaypointsPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // A count outside zero to MAX_ENTRIES throws before any list is allocated, so a count of
        // 10000 never reaches the ArrayList.
        if (count < 0 || count > S2CServerWaypointsPacket.MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many guild waypoints: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            this.entries.add(new S2CServerWaypointsPacket.Entry(
                    buf.m_130136_(64),
                    buf.m_130136_(48),
                    buf.m_130136_(128),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.m_130136_(8),
                    buf.m_130136_(32),
                    buf.m_130136_(32)));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // Entries past MAX_ENTRIES are dropped without notice: a list of 600 writes a count of 512
        // and only its first 512 entries, keeping the count inside what the decoder accepts.
        int count = Math.min(entries.size(), S2CServerWaypointsPacket.MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            S2CServerWaypointsPacket.Entry e = entries.get(i);
            buf.m_130072_(e.key(), 64);
            buf.m_130072_(e.name(), 48);
            buf.m_130072_(e.dimension(), 128);
            buf.writeInt(e.x());
            buf.writeInt(e.y());
            buf.writeInt(e.z());
            buf.m_130072_(e.color(), 8);
            buf.m_130072_(e.icon(), 32);
            buf.m_130072_(e.category(), 32);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final List<S2CServerWaypointsPacket.Entry> snapshot = this.entries;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.guildWaypoints(snapshot)));
        ctx.get().setPacketHandled(true);
    }
}
