package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a bitmap of chunks in one dimension, anchored at ({@code minChunkX}, {@code minChunkZ}),
 * that the server wants the client to upload. Handled by {@link ClientPacketHandlers}.
 */
public class S2CSharedUploadWantPacket {

    private final String dimension;
    private final int minChunkX;
    private final int minChunkZ;
    /** Bitmap of wanted chunks relative to the anchor chunk. */
    private final long[] want;

    public S2CSharedUploadWantPacket(String dimension, int minChunkX, int minChunkZ, long[] want) {
        this.dimension = dimension;
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        // The array is kept by reference, not copied, so changes the caller makes after
        // construction show up in what is encoded.
        this.want = want;
    }

    /**
     * Reads in encode's order: dimension, anchor X, anchor Z, then the bitmap.
     */
    public S2CSharedUploadWantPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        this.minChunkX = buf.readInt();
        this.minChunkZ = buf.readInt();
        this.want = buf.m_178381_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.dimension, 128);
        buf.writeInt(this.minChunkX);
        buf.writeInt(this.minChunkZ);
        buf.m_130091_(this.want);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final String dim = this.dimension;
        final int mx = this.minChunkX, mz = this.minChunkZ;
        final long[] bits = this.want;
        // Applied only on the client dist, later on the work queue, with the bitmap array passed
        // as is.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.sharedUploadWant(dim, mx, mz, bits)));
        ctx.get().setPacketHandled(true);
    }
}
