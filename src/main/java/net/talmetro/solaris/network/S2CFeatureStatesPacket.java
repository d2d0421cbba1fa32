/*
 * Sends a player's feature states from the server to the client as a count followed by (dimension,
 * feature, state) triples. The decoder rejects a count outside 0 to MAX_ENTRIES before allocating
 * anything. encode writes at most MAX_ENTRIES entries, so its own output always decodes. handle
 * gives the decoded list to SolarisAPI.applyFeatureStates on the main thread.
 */
package net.talmetro.solaris.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;

/**
 * Server → client: every feature state stored for the player, as (dimension, feature, state). The
 * client replaces what it knew with this list; anything not listed counts as ENABLED.
 */
public class S2CFeatureStatesPacket {

    /** Hard cap on states per packet. */
    public static final int MAX_ENTRIES = 1024;

    public record Entry(String dimension, String feature, SolarisFeatureState state) {}

    private final List<Entry> entries;

    public S2CFeatureStatesPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public S2CFeatureStatesPacket(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // A count of 5000 throws here, so an oversized packet fails to decode instead of growing
        // the list.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many feature states: " + count);
        }
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The string caps of 128 and 64 match the caps that encode writes with.
            entries.add(new Entry(buf.m_130136_(128), buf.m_130136_(64), buf.m_130066_(SolarisFeatureState.class)));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // A list of 1500 entries sends only its first 1024.
        int count = Math.min(entries.size(), MAX_ENTRIES);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            buf.m_130072_(e.dimension(), 128);
            buf.m_130072_(e.feature(), 64);
            buf.m_130068_(e.state());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        final List<Entry> snapshot = this.entries;
        // unsafeRunWhenOn runs the update only on the CLIENT dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SolarisAPI.applyFeatureStates(snapshot)));
        ctx.get().setPacketHandled(true);
    }
}
