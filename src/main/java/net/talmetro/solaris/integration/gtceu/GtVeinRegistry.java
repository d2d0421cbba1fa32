package net.talmetro.solaris.integration.gtceu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.common.SharedVeinEntry;

/**
 * The GT ore veins this client knows this session: the ones GTCEu reported here and the ones guild-mates
 * shared. Shared veins also become waypoints so they show on the map.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GtVeinRegistry {

    private static final Map<String, SharedVeinEntry> VEINS = new LinkedHashMap<>();

    private GtVeinRegistry() {}

    /** A vein found on this client. */
    public static void record(SharedVeinEntry vein) {
        VEINS.put(vein.key(), vein);
    }

    /** Veins from the server; each one not known yet is shown as a waypoint. */
    public static void addSharedBatch(List<SharedVeinEntry> entries) {
        for (SharedVeinEntry vein : entries) {
            if (VEINS.putIfAbsent(vein.key(), vein) != null) continue;
            ResourceLocation dimension = ResourceLocation.m_135820_(vein.dimension());
            if (dimension == null || !WaypointManager.canPlace(dimension)) continue;
            // A waypoint already on the vein (GTCEu's own, kept from an earlier session) is enough.
            if (WaypointManager.getAll().stream().anyMatch(w -> vein.dimension().equals(w.dimension)
                    && w.x == vein.x() && w.y == vein.y() && w.z == vein.z())) continue;
            Waypoint waypoint = new Waypoint(vein.name(), dimension, vein.x(), vein.y(), vein.z(),
                    String.format("%06X", vein.argb() & 0xFFFFFF));
            waypoint.id = "vein:" + vein.key();
            waypoint.category = "GT Veins";
            WaypointManager.add(waypoint);
        }
    }

    /** Every known vein. */
    public static List<SharedVeinEntry> snapshotAll() {
        return new ArrayList<>(VEINS.values());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        VEINS.clear();
    }
}
