package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedChunkFormat;

/**
 * Server → client: a batch of shared-map chunk blobs for one dimension, at most {@link #MAX_BLOBS} per packet.
 */
public class S2CSharedChunksPacket {

    /**
     * Per-packet cap shared by encode and decode. The sender must split larger batches, because
     * encode drops blobs past the cap.
     */
    public static final int MAX_BLOBS = 64;

    private final String dimension;
    private final List<SharedChunkBlob> blobs;

    public S2CSharedChunksPacket(String dimension, List<SharedChunkBlob> blobs) {
        this.dimension = dimension;
        this.blobs = blobs;
    }

    public S2CSharedChunksPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        int count = buf.m_130242_();
        // Rejects a count outside 0..MAX_BLOBS before allocating.
        if (count < 0 || count > MAX_BLOBS) throw new IllegalArgumentException("Too many chunks: " + count);
        this.blobs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int x = buf.readInt();
            int z = buf.readInt();
            // x and z are read before the data, in the order encode writes them. The cap is
            // passed only here; encode passes no such limit.
            this.blobs.add(new SharedChunkBlob(x, z, buf.m_130101_(SharedChunkFormat.MAX_BLOB_BYTES)));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.dimension, 128);
        int count = Math.min(this.blobs.size(), MAX_BLOBS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            SharedChunkBlob b = this.blobs.get(i);
            buf.writeInt(b.x());
            buf.writeInt(b.z());
            buf.m_130087_(b.data());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final String dim = this.dimension;
        final List<SharedChunkBlob> list = this.blobs;
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.sharedChunks(dim, list)));
        ctx.get().setPacketHandled(true);
    }
}
