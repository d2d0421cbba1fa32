/*
 * Uploads up to MAX_ENTRIES shared vein entries from a client to the server. Each entry holds a
 * dimension, x, y and z, a name, an argb int and an item id. Encode and the buffer constructor
 * both cap the batch, and handle passes the decoded list to SharedVeinService.handleUpload for the
 * sending player.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.common.SharedVeinEntry;
import net.talmetro.solaris.server.exploration.SharedVeinService;

public class C2SSharedVeinsPacket {
    /**
     * Encode drops any entries past this limit, and the buffer constructor throws if the declared
     * count is larger.
     */
    public static final int MAX_ENTRIES = 64;

    private final List<SharedVeinEntry> entries;

    public C2SSharedVeinsPacket(List<SharedVeinEntry> entries) {
        this.entries = entries;
    }

    public C2SSharedVeinsPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // The count is rejected before the list is allocated, so the declared value never sizes
        // the list past 64.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many veins: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the buffer is read in the same order that
            // encode writes: dimension, x, y, z, name, argb, then itemId.
            entries.add(new SharedVeinEntry(buf.m_130136_(128), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.m_130136_(96), buf.readInt(), buf.m_130136_(128)));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // With 70 entries, for example, count is 64, so the last six entries are never sent.
        int count = Math.min(entries.size(), MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            SharedVeinEntry e = entries.get(i);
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
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // The list goes to the service as decoded; any checks on individual entries happen
            // there.
            SharedVeinService.handleUpload(sender, entries);
        });
        ctx.get().setPacketHandled(true);
    }
}
