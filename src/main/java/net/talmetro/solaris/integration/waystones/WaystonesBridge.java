package net.talmetro.solaris.integration.waystones;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.blay09.mods.waystones.api.IWaystone;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.integration.MarkerSync;

/**
 * Reads what a player knows from Waystones and converts it into Solaris's own marker model. This is
 * the only class that touches the Waystones API.
 */
final class WaystonesBridge {

    private WaystonesBridge() {}

    static Map<String, MarkerSync.Marker> collect(ServerPlayer player) {
        // Keyed by uid, so a waystone that is both activated and global appears only once.
        Map<String, IWaystone> visible = new HashMap<>();
        // What the player activated...
        for (IWaystone waystone : WaystonesAPI.getActivatedWaystones(player)) {
            visible.put(key(waystone), waystone);
        }
        // ...plus all global ones.
        try (Stream<IWaystone> all = WaystonesAPI.getAllWaystones(player.f_8924_)) {
            // The enclosing try closes the stream returned by getAllWaystones.
            all.filter(IWaystone::isGlobal).forEach(waystone -> visible.put(key(waystone), waystone));
        }

        Map<String, MarkerSync.Marker> desired = new HashMap<>();
        for (Map.Entry<String, IWaystone> entry : visible.entrySet()) {
            IWaystone waystone = entry.getValue();
            // Validity is checked after merging, so an invalid waystone is dropped whichever list
            // it came from.
            if (!waystone.isValid()) {
                continue;
            }
            String name = waystone.getName();
            // A null or blank name falls back to a fixed label.
            desired.put(entry.getKey(), new MarkerSync.Marker(name != null && !name.isBlank() ? name : "Waystone",
                waystone.getDimension().m_135782_(), waystone.getPos()));
        }
        return desired;
    }

    /** Marker id built from the waystone's uid. */
    private static String key(IWaystone waystone) {
        return "waystones:" + waystone.getWaystoneUid();
    }
}
