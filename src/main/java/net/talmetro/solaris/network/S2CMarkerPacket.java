/*
 * Sends one map marker operation from server to client and replays it through
 * ClientPacketHandlers.marker on the client's work queue. The factories fill the unused fields
 * with empty strings and zeros for REMOVE and CLEAR. encode always writes the op and key, and
 * writes the remaining fields only for PUT. The buffer constructor checks the op before deciding
 * whether to read those fields, so both sides must agree on the op before anything after the key
 * is read.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a temporary map marker operation. PUT places a marker at a point for {@code durationTicks};
 * REMOVE removes one by key; CLEAR carries a key prefix instead of a full key.
 *
 * <p>For REMOVE/CLEAR only the op and key are written; the other fields are empty/zero.</p>
 */
public class S2CMarkerPacket {

    public enum Op { PUT, REMOVE, CLEAR }

    private final Op op;
    private final String key;       // PUT/REMOVE: full marker id; CLEAR: key prefix
    private final String name;      // PUT only
    private final String dimension; // PUT only
    private final int x, y, z;      // PUT only
    private final String color;     // PUT only
    private final String icon;      // PUT only
    private final String category;  // PUT only
    private final int durationTicks; // PUT only

    /**
     * Private so that packets are built through put, remove or clear, each of which fixes the op
     * to match the fields it supplies.
     */
    private S2CMarkerPacket(Op op, String key, String name, String dimension, int x, int y, int z, String color,
                            String icon, String category, int durationTicks) {
        this.op = op;
        this.key = key;
        this.name = name;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
        this.icon = icon;
        this.category = category;
        this.durationTicks = durationTicks;
    }

    public static S2CMarkerPacket put(String key, String name, String dimension, int x, int y, int z, String color,
                                      String icon, String category, int durationTicks) {
        return new S2CMarkerPacket(Op.PUT, key, name, dimension, x, y, z, color, icon, category, durationTicks);
    }

    public static S2CMarkerPacket remove(String key) {
        return new S2CMarkerPacket(Op.REMOVE, key, "", "", 0, 0, 0, "", "", "", 0);
    }

    public static S2CMarkerPacket clear(String keyPrefix) {
        return new S2CMarkerPacket(Op.CLEAR, keyPrefix, "", "", 0, 0, 0, "", "", "", 0);
    }

    public S2CMarkerPacket(FriendlyByteBuf buf) {
        this.op = buf.m_130066_(Op.class);
        this.key = buf.m_130136_(64);
        // Only PUT carries the trailing fields. For REMOVE and CLEAR nothing follows the key on
        // the wire, so each field falls back to an empty string or zero, the same values remove
        // and clear set.
        boolean put = this.op == Op.PUT;
        this.name = put ? buf.m_130136_(48) : "";
        this.dimension = put ? buf.m_130136_(128) : "";
        this.x = put ? buf.readInt() : 0;
        this.y = put ? buf.readInt() : 0;
        this.z = put ? buf.readInt() : 0;
        this.color = put ? buf.m_130136_(8) : "";
        this.icon = put ? buf.m_130136_(32) : "";
        this.category = put ? buf.m_130136_(32) : "";
        // The duration is the last field in both directions, matching its place at the end of
        // encode.
        this.durationTicks = put ? buf.m_130242_() : 0;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(this.op);
        buf.m_130072_(this.key, 64);
        // Stopping after the key for REMOVE and CLEAR is what the decoder relies on; writing
        // further fields here would leave bytes after the key that the decoder never reads.
        if (this.op != Op.PUT) return;
        buf.m_130072_(this.name, 48);
        buf.m_130072_(this.dimension, 128);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.m_130072_(this.color, 8);
        buf.m_130072_(this.icon, 32);
        buf.m_130072_(this.category, 32);
        buf.m_130130_(this.durationTicks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The fields are copied into locals so the deferred lambda captures plain values; the
        // client call runs later from the work queue, and only on the client side.
        final Op o = this.op; final String k = this.key, n = this.name, d = this.dimension;
        final int px = this.x, py = this.y, pz = this.z;
        final String c = this.color, i = this.icon, cat = this.category;
        final int ticks = this.durationTicks;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.marker(o, k, n, d, px, py, pz, c, i, cat, ticks)));
        ctx.get().setPacketHandled(true);
    }
}
