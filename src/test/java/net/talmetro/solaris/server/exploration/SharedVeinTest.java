package net.talmetro.solaris.server.exploration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gregtechceu.gtceu.integration.map.WaypointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.common.SharedVeinEntry;
import net.talmetro.solaris.integration.gtceu.GtVeinRegistry;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CSharedVeinsPacket;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;

import org.junit.jupiter.api.Test;

/** GTCEu veins go to guild-mates only; the login snapshot reaches the map; the client backfills. */
class SharedVeinTest {

    private static List<String> names(List<SharedVeinEntry> entries) {
        return entries.stream().map(SharedVeinEntry::name).toList();
    }

    private static List<String> namesReceived(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        for (S2CSharedVeinsPacket p : SolarisHost.received(player, S2CSharedVeinsPacket.class)) {
            out.addAll(names(SolarisHost.field(p, "entries")));
        }
        return out;
    }

    @Test
    void veinsReachGuildMatesAndLoginSnapshot() {
        SolarisHost.load("guilds", "gtceu");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer stranger = SolarisHost.join(server, "Stranger");

        // Found before Dev has a guild: kept on the client, not shared.
        WaypointManager.setWaypoint("gt:early", "Early Vein", 0xFF0000FF, Level.f_46428_, 100, 30, 100);
        SolarisHost.guild("Crew", dev, mate);
        SolarisHost.guild("Others", stranger);
        // The membership check resends capabilities and the snapshot; after it the client uploads the early vein.
        SolarisHost.tick(server, 40);
        GuildVeinData data = GuildVeinData.get(server.m_129783_());
        UUID crew = GuildsIntegration.ownerTokenFor(dev);
        assertEquals(List.of("Early Vein"), names(data.entries(crew)));

        WaypointManager.setWaypoint("gt:iron", "Iron Vein", 0xFF12AB34, Level.f_46428_, 10, 40, 20);
        assertEquals(List.of("Early Vein", "Iron Vein"), names(data.entries(crew)));
        assertTrue(namesReceived(mate).containsAll(List.of("Early Vein", "Iron Vein")));
        assertEquals(List.of(), namesReceived(stranger));

        // shared_veins below ENABLED: the vein stays local.
        SolarisFeatureStateData.get(server.m_129783_())
                .set(crew, Level.f_46428_.m_135782_(), "shared_veins", SolarisFeatureState.VISIBLE);
        SolarisServerAPI.syncToClient(dev);
        WaypointManager.setWaypoint("gt:tin", "Tin Vein", 0xFF00FF00, Level.f_46428_, 50, 20, 50);
        assertEquals(2, data.count(crew));
        SolarisFeatureStateData.get(server.m_129783_())
                .set(crew, Level.f_46428_.m_135782_(), "shared_veins", SolarisFeatureState.ENABLED);

        // 150 more veins: the next login snapshot comes in batches of 100, first and last flagged.
        for (int i = 0; i < 150; i++) {
            data.add(crew, new SharedVeinEntry("minecraft:overworld", i * 16, 12, -300, "Mate Vein " + i, 0xFFAA5500, ""));
        }
        SolarisHost.client().logout();
        SolarisHost.login(server, "Dev");
        List<S2CSharedVeinsPacket> snapshot = SolarisHost.clientReceived(S2CSharedVeinsPacket.class);
        assertEquals(List.of(1, 2), snapshot.stream().map(p -> (Integer) SolarisHost.field(p, "flags")).toList());
        assertEquals(List.of(100, 52), snapshot.stream().map(p -> ((List<?>) SolarisHost.field(p, "entries")).size()).toList());
        assertEquals(152, GtVeinRegistry.snapshotAll().size());
        Waypoint shown = net.talmetro.solaris.client.waypoint.WaypointManager.getAll().stream()
                .filter(w -> "vein:minecraft:overworld@32,12,-300".equals(w.id)).findFirst().orElseThrow();
        assertEquals("GT Veins", shown.category);
        assertEquals("Mate Vein 2", shown.name);
        assertEquals("AA5500", shown.color);
        // Dev's own vein comes back in the snapshot but keeps its one GTCEu waypoint.
        assertEquals(1, net.talmetro.solaris.client.waypoint.WaypointManager.getAll().stream()
                .filter(w -> w.x == 10 && w.y == 40 && w.z == 20).count());

        // A mate's live vein is shown, and is no snapshot: it must not make the client re-send all it knows
        // (that used up its upload allowance and dropped its own vein found the same moment).
        SharedVeinService.handleUpload(mate, List.of(new SharedVeinEntry("minecraft:the_nether", 7, 40, 7, "Gold Vein", 0xFFFFD700, "")));
        WaypointManager.setWaypoint("gt:coal", "Coal Vein", 0xFF202020, Level.f_46428_, -80, 50, 80);
        assertTrue(names(data.entries(crew)).containsAll(List.of("Gold Vein", "Coal Vein")));
        assertTrue(net.talmetro.solaris.client.waypoint.WaypointManager.getAll().stream()
                .anyMatch(w -> "vein:minecraft:the_nether@7,40,7".equals(w.id)));
    }
}
