/*
 * Sends vein uploads as though from the client and checks what GuildVeinData stores for the guild.
 * Entries with an unknown dimension or an out-of-range height are rejected, while a malformed item
 * id is blanked and the vein kept. Uploads draw on an allowance of 100 that refills 20 per second,
 * SHARED_VEINS_MAX caps the guild's total, and the stored list survives a restart in the same
 * order.
 */
package net.talmetro.solaris.server.exploration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.common.SharedVeinEntry;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.C2SSharedVeinsPacket;
import net.talmetro.solaris.network.S2CSharedVeinsPacket;
import net.talmetro.solaris.network.SolarisNetwork;

import org.junit.jupiter.api.Test;

/** The server's rules for uploaded veins: checks, item ids, rate limit, guild cap. */
class SharedVeinServiceTest {

    /**
     * Never reset, so every vein built by veins() gets its own x and none repeats an earlier one.
     */
    private static int next;

    private static List<SharedVeinEntry> veins(int count) {
        List<SharedVeinEntry> out = new ArrayList<>();
        for (int i = 0; i < count; i++, next++) {
            // Overworld at height 20, so each of these passes the server's checks.
            out.add(new SharedVeinEntry("minecraft:overworld", next, 20, 0, "Vein " + next, 0xFF808080, ""));
        }
        return out;
    }

    @Test
    void uploadsAreCheckedLimitedAndCapped() {
        SolarisHost.load("guilds", "gtceu");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, mate);
        GuildVeinData data = GuildVeinData.get(server.m_129783_());
        UUID crew = GuildsIntegration.ownerTokenFor(dev);

        List<SharedVeinEntry> first = new ArrayList<>(List.of(
                new SharedVeinEntry("nowhere:void", 1, 20, 1, "No Such Dimension", 0, ""),
                new SharedVeinEntry("minecraft:overworld", 2, 3000, 2, "Too High", 0, ""),
                new SharedVeinEntry("minecraft:the_nether", 3, 40, 3, "Bad Item", 0, "Not An Id!"),
                new SharedVeinEntry("minecraft:overworld", 4, -60, 4, "Iron", 0, "minecraft:iron_ore")));
        first.addAll(veins(60));
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(first));
        // 64 were sent and 62 stored: the unknown dimension and the height of 3000 were dropped.
        assertEquals(62, data.count(crew));
        List<SharedVeinEntry> live = new ArrayList<>();
        for (S2CSharedVeinsPacket p : SolarisHost.received(mate, S2CSharedVeinsPacket.class)) live.addAll(SolarisHost.field(p, "entries"));
        // The first entry relayed to Mate is the nether vein, with "Not An Id!" replaced by an
        // empty item id.
        assertEquals("", live.get(0).itemId());
        assertEquals("minecraft:the_nether", live.get(0).dimension());
        assertEquals("minecraft:iron_ore", live.get(1).itemId());

        // The burst is 100 veins, rejected ones included: 36 of the next 64 are taken.
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(veins(64)));
        // The first upload spent 64 of the 100, so 36 of these 64 fit: 62 + 36 = 98.
        assertEquals(98, data.count(crew));
        // One second refills 20.
        SolarisHost.tick(server, 20);
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(veins(64)));
        // Only 20 of these 64 go in: 98 + 20 = 118.
        assertEquals(118, data.count(crew));

        SolarisServerConfig.SHARED_VEINS_MAX.set(120);
        // 100 ticks refill the allowance well past 10, so only the cap limits the next upload.
        SolarisHost.tick(server, 100);
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedVeinsPacket(veins(10)));
        // Only 2 of the 10 fit under the cap of 120.
        assertEquals(120, data.count(crew));

        // Kept in the world save.
        server.stop();
        // The new server opens the first server's world directory, so it reads what the stop
        // saved.
        IntegratedServer restarted = SolarisHost.server(server.m_129843_(LevelResource.f_78182_));
        List<SharedVeinEntry> saved = GuildVeinData.get(restarted.m_129783_()).entries(crew);
        assertEquals(120, saved.size());
        // Order and item id survive the save: the second stored entry is still the iron vein that
        // Mate received live.
        assertEquals(live.get(1), saved.get(1));
    }
}
