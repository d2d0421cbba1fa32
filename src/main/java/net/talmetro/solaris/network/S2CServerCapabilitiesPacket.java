package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: bit flags of the shared-data features this server offers, plus the upload rate limit.
 * Handled by {@link ClientPacketHandlers}.
 */
public class S2CServerCapabilitiesPacket {

    /** Death markers are supported. */
    public static final int DEATH_MARKERS = 1;
    /** Shared map exploration is supported. */
    public static final int SHARED_EXPLORATION = 1 << 1;
    /** Shared veins are supported. */
    public static final int SHARED_VEINS = 1 << 2;
    /** Player positions are broadcast. */
    public static final int PLAYER_POSITIONS = 1 << 3;

    /**
     * Bit set of the constants above. For example, 11 (1 | 2 | 8) means death markers, shared
     * exploration and player positions. Both ends must use the same bit values.
     */
    private final int flags;
    /** Upload rate limit for shared map data, in chunks per second. */
    private final int uploadChunksPerSecond;

    public S2CServerCapabilitiesPacket(int flags, int uploadChunksPerSecond) {
        this.flags = flags;
        this.uploadChunksPerSecond = uploadChunksPerSecond;
    }

    public S2CServerCapabilitiesPacket(FriendlyByteBuf buf) {
        // Read in the order encode writes: flags, then the upload rate.
        this.flags = buf.m_130242_();
        this.uploadChunksPerSecond = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.flags);
        buf.m_130130_(this.uploadChunksPerSecond);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final int f = this.flags;
        final int rate = this.uploadChunksPerSecond;
        // Runs later and only on the client dist; the values are captured into locals first.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.serverCapabilities(f, rate)));
        ctx.get().setPacketHandled(true);
    }
}
