/*
 * Sends the client the owners of claimed chunks around a centre and radius in one dimension. Each
 * owner carries a name, an argb int and a long array of chunks. The encoder and the decoder both
 * cap the owner list at MAX_OWNERS. On the client, handle passes the fields to
 * ClientPacketHandlers.claims, which applies them to the claims overlay.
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
 * S2C: claim owners and their chunks around a center, for the claims overlay.
 */
public class S2CClaimsPacket {
    /**
     * Encode writes no more than this many owners, and the buffer constructor throws if the
     * declared count is larger.
     */
    public static final int MAX_OWNERS = 256;

    /**
     * The chunks array is sent and received whole; neither side checks its length.
     */
    public record Owner(String name, int argb, long[] chunks) {
    }

    private final String dimension;
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private final List<Owner> owners;

    public S2CClaimsPacket(String dimension, int centerX, int centerZ, int radius, List<Owner> owners) {
        this.dimension = dimension;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.owners = owners;
    }

    public S2CClaimsPacket(FriendlyByteBuf buf) {
        this.dimension = buf.m_130136_(128);
        this.centerX = buf.readInt();
        this.centerZ = buf.readInt();
        this.radius = buf.m_130242_();
        int count = buf.m_130242_();
        // The owner count is checked before the list is allocated.
        if (count < 0 || count > MAX_OWNERS) {
            throw new IllegalArgumentException("Too many claim owners: " + count);
        }
        this.owners = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Left-to-right argument evaluation reads the name first, then argb, then chunks,
            // which matches the order encode writes them.
            owners.add(new Owner(buf.m_130136_(32), buf.readInt(), buf.m_178381_()));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(dimension, 128);
        buf.writeInt(centerX);
        buf.writeInt(centerZ);
        buf.m_130130_(radius);
        // With 300 owners, for example, only the first 256 are written, and 256 is sent as the
        // count.
        int count = Math.min(owners.size(), MAX_OWNERS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            Owner o = owners.get(i);
            buf.m_130072_(o.name(), 32);
            buf.writeInt(o.argb());
            buf.m_130091_(o.chunks());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Copying the fields into locals lets the lambda capture plain values instead of the
        // packet itself.
        final String dim = dimension;
        final int cx = centerX, cz = centerZ, r = radius;
        final List<Owner> list = owners;
        // DistExecutor runs the nested supplier only on the client, so a dedicated server never
        // reaches the client-only ClientPacketHandlers.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.claims(dim, cx, cz, r, list)));
        ctx.get().setPacketHandled(true);
    }
}
