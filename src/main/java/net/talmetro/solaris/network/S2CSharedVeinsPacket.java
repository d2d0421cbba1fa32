/*
 * Sends shared vein entries from server to client in batches and passes each batch, with its FIRST
 * and LAST bits, to ClientPacketHandlers.sharedVeins. encode writes the flags and a count, then
 * for each entry a dimension string, three coordinates, a name, the argb int and an itemId string;
 * the buffer constructor reads them back in that order.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.common.SharedVeinEntry;

/**
 * Server → client: a batch of shared vein entries.
 *
 * <p>A set may be split across several packets; the {@link #FIRST} and {@link #LAST} flags mark the first and
 * last packet. Entry count is capped on decode.</p>
 */
public class S2CSharedVeinsPacket {

    public static final int MAX_ENTRIES = 128;

    /**
     * These are separate bits, so one packet can carry both: flags of 3 mark a set sent as a
     * single packet.
     */
    public static final int FIRST = 1;
    public static final int LAST = 2;

    private final int flags;
    private final List<SharedVeinEntry> entries;

    public S2CSharedVeinsPacket(int flags, List<SharedVeinEntry> entries) {
        this.flags = flags;
        this.entries = entries;
    }

    public S2CSharedVeinsPacket(FriendlyByteBuf buf) {
        this.flags = buf.m_130242_();
        int count = buf.m_130242_();
        // A count above MAX_ENTRIES or below zero throws before the list is allocated.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many veins: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Constructor arguments are evaluated left to right, so these reads follow the order
            // encode writes; reordering them would swap fields.
            this.entries.add(new SharedVeinEntry(
                    buf.m_130136_(128),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.m_130136_(96),
                    buf.readInt(),
                    buf.m_130136_(128)));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.flags);
        // Entries beyond MAX_ENTRIES are dropped rather than split, so 200 entries must be sent as
        // separate packets, for example 128 then 72.
        int count = Math.min(this.entries.size(), MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            SharedVeinEntry e = this.entries.get(i);
            buf.m_130072_(e.dimension(), 128);
            buf.writeInt(e.x());
            buf.writeInt(e.y());
            buf.writeInt(e.z());
            buf.m_130072_(e.name(), 96);
            buf.writeInt(e.argb());
            buf.m_130072_(e.itemId(), 128);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final int f = this.flags;
        final List<SharedVeinEntry> list = this.entries;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.sharedVeins(f, list)));
        ctx.get().setPacketHandled(true);
    }
}
