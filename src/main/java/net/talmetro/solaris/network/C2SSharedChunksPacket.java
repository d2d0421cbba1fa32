/*
 * Uploads a batch of shared-exploration chunk blobs for one dimension from a client to the server.
 * Each blob travels as chunk x, chunk z and a data array. The encoder and the decoder both limit a
 * batch to MAX_BLOBS. On the server, the decoded list goes to
 * SharedExplorationService.handleUpload along with the sending player.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedChunkFormat;
import net.talmetro.solaris.server.exploration.SharedExplorationService;

public class C2SSharedChunksPacket {
    /**
     * Both ends use this limit. Encode quietly drops blobs past it, and the buffer constructor
     * throws on a larger declared count.
     */
    public static final int MAX_BLOBS = 32;

    private final String dimension;
    private final List<SharedChunkBlob> blobs;

    /**
     * The caller's list is kept by reference, not copied. Encode reads it later, so any change
     * made to it before then is what gets sent.
     */
    public C2SSharedChunksPacket(String dimension, List<SharedChunkBlob> blobs) {
        this.dimension = dimension;
        this.blobs = blobs;
    }

    public C2SSharedChunksPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        int count = buf.m_130242_();
        // The count is checked before the list is created, so a bad count cannot size the
        // allocation. A count of 40, for example, throws here.
        if (count < 0 || count > MAX_BLOBS) {
            throw new IllegalArgumentException("Too many chunks: " + count);
        }
        this.blobs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int x = buf.readInt();
            int z = buf.readInt();
            // Each blob's data is read with the MAX_BLOB_BYTES cap.
            byte[] data = buf.m_130101_(SharedChunkFormat.MAX_BLOB_BYTES);
            blobs.add(new SharedChunkBlob(x, z, data));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(dimension, 128);
        // With 40 blobs, count is 32, so only the first 32 are written and the declared count
        // stays within the decoder's limit.
        int count = Math.min(blobs.size(), MAX_BLOBS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            SharedChunkBlob b = blobs.get(i);
            buf.writeInt(b.x());
            buf.writeInt(b.z());
            buf.m_130087_(b.data());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // The dimension string is passed on exactly as it arrived; any further checks on the
            // upload happen in handleUpload.
            SharedExplorationService.handleUpload(sender, dimension, blobs);
        });
        ctx.get().setPacketHandled(true);
    }
}
