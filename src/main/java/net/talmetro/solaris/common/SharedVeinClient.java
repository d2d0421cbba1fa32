package net.talmetro.solaris.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.integration.gtceu.GtVeinRegistry;
import net.talmetro.solaris.integration.gtceu.GtceuIntegration;
import net.talmetro.solaris.network.C2SSharedVeinsPacket;
import net.talmetro.solaris.network.S2CSharedVeinsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.ServerCapabilities;

/**
 * Client-side of shared veins. When the server allows it (capability flag)
 * and the local config opts in, each newly discovered vein is submitted to
 * the server and server batches are added to the local vein registry.
 * After the initial server batch ends, the client uploads anything the
 * server did not have, so knowledge flows each way.
 */
public final class SharedVeinClient {

    /**
     * Keys of server entries seen since the last start bit. Only backfill reads it, to tell which
     * local veins the server lacks.
     */
    private static final Set<String> SERVER_KEYS = new HashSet<>();

    private SharedVeinClient() {}

    /**
     * No world or player check here, so receive can store batches before the viewer is in a level.
     */
    private static boolean enabledByUserAndServer() {
        return GtceuIntegration.isAvailable()
                && ServerCapabilities.sharedVeins()
                && SolarisConfig.SHARE_EXPLORATION.get();
    }

    /** True when the viewer may exchange shared veins with the server. */
    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        // Both fields must be set before the dimension is read below.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !enabledByUserAndServer()) return false;
        var dim = mc.f_91073_.m_46472_().m_135782_();
        // The per-dimension feature state must be at least ENABLED; a lower state blocks both
        // upload and backfill.
        return SolarisAPI.getFeatureState("shared_veins", dim)
                .atLeast(SolarisFeatureState.ENABLED);
    }

    /** Submits a freshly discovered local vein to the server. */
    public static void onLocalVein(String dimension, BlockPos center, String name, int argb, String itemId) {
        // Inactive submissions are dropped, not queued; backfill after the next initial batch can
        // still send them.
        if (!active()) return;
        List<SharedVeinEntry> one = new ArrayList<>();
        // A null item id is replaced so the entry never carries null.
        one.add(new SharedVeinEntry(dimension, center.m_123341_(), center.m_123342_(),
                center.m_123343_(), name, argb, itemId == null ? "" : itemId));
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(one));
    }

    /** Server batch (initial or delta); backfill runs when the initial ends. */
    public static void receive(int flags, List<SharedVeinEntry> entries) {
        // Incoming batches are stored even when the dimension feature state is below ENABLED; only
        // uploading needs active().
        if (!enabledByUserAndServer()) return;
        // FIRST: start of the initial batch
        if ((flags & S2CSharedVeinsPacket.FIRST) != 0) {
            // Clearing here stops keys from an earlier initial batch from hiding local veins the
            // server no longer has.
            SERVER_KEYS.clear();
        }
        for (SharedVeinEntry e : entries) SERVER_KEYS.add(e.key());
        GtVeinRegistry.addSharedBatch(entries);
        // LAST: end of the initial batch
        if ((flags & S2CSharedVeinsPacket.LAST) != 0) {
            backfill();
            // Later deltas start from an empty set until the next start bit clears it again.
            SERVER_KEYS.clear();
        }
    }

    /** Uploads local veins the server was missing, in batches of 64. */
    private static void backfill() {
        if (!active()) return;
        List<SharedVeinEntry> missing = new ArrayList<>();
        for (SharedVeinEntry local : GtVeinRegistry.snapshotAll()) {
            if (!SERVER_KEYS.contains(local.key())) missing.add(local);
        }
        // 150 missing veins go out as 64, 64 and 22; nothing missing sends no packet.
        for (int from = 0; from < missing.size(); from += C2SSharedVeinsPacket.MAX_ENTRIES) {
            int to = Math.min(missing.size(), from + C2SSharedVeinsPacket.MAX_ENTRIES);
            // Copied because subList is a view backed by the missing list.
            List<SharedVeinEntry> batch = new ArrayList<>(missing.subList(from, to));
            SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(batch));
        }
    }
}
