package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the server-side waypoint set to render on the map.
 *
 * <p>Carried as one record per waypoint. String lengths and the entry count are hard-capped on decode to bound
 * the allocation from a malformed length prefix.</p>
 */
public class S2CServerWaypointsPacket {

    /** Hard cap on waypoints per packet. */
    public static final int MAX_ENTRIES = 512;

    /** One waypoint as the client sees it, plus its identity key. */
    public record Entry(String key, String name, String dimension, int x, int y, int z, String color, String icon,
                        String category) {}

    private final List<Entry> entries;

    public S2CServerWaypointsPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public S2CServerWaypointsPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Rejects a count outside 0..MAX_ENTRIES before allocating the list.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many waypoints: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // These string limits must equal those in encode. S2CGuildWaypointsPacket reuses this
            // exact layout and these limits.
            String key = buf.m_130136_(64);
            String name = buf.m_130136_(48);
            String dimension = buf.m_130136_(128);
            // Coordinates are full ints, unlike the short Y in the player positions packet.
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            String color = buf.m_130136_(8);
            String icon = buf.m_130136_(32);
            String category = buf.m_130136_(32);
            this.entries.add(new Entry(key, name, dimension, x, y, z, color, icon, category));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // Entries past MAX_ENTRIES are dropped, so the count written always passes the decode
        // check.
        int count = Math.min(this.entries.size(), MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            Entry e = this.entries.get(i);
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
        // The list is passed as is, not copied, and applied only on the client dist, later on the
        // work queue.
        final List<Entry> snapshot = this.entries;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.serverWaypoints(snapshot)));
        ctx.get().setPacketHandled(true);
    }
}
