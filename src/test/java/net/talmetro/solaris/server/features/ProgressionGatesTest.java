/*
 * Checks that features bound to progression gates stay DISABLED until a gate is met and then turn
 * ENABLED. Each test gets its server from server(...), which loads the "guilds" mod and sets the
 * gate bindings and poll interval before the server is returned. Gates are then met in three ways:
 * an advancement, SuiteGates plus an explicit grant, or a predicate registered with
 * SolarisGatesAPI. States are read per player through SolarisServerAPI in the overworld, or
 * through SolarisAPI with no player. The last test shows that a guild's unlock survives polling
 * while a solo player's unlock is revoked.
 */
package net.talmetro.solaris.server.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.api.SolarisGatesAPI;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.wiki.api.gate.SuiteGates;

import org.junit.jupiter.api.Test;

/** Progression gates lock features until met, per guild or per player. */
class ProgressionGatesTest {

    /**
     * Dimension passed to every per-player state query.
     */
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");

    private static IntegratedServer server(String... gates) {
        SolarisHost.load("guilds");
        SolarisServerConfig.PROGRESSION_GATES.set(List.of(gates));
        // Zero here; the polling test raises it to 20 itself when it wants ticks to re-check
        // gates.
        SolarisServerConfig.PROGRESSION_POLL_TICKS.set(0);
        return SolarisHost.server();
    }

    private static SolarisFeatureState state(ServerPlayer player, String feature) {
        return SolarisServerAPI.getFeatureState(player, feature, OVERWORLD);
    }

    @Test
    void advancementUnlocksTheMinimap() {
        // The @* dimension makes the binding cover the_end as well as the overworld, as the two
        // checks before the award show.
        IntegratedServer server = server("minimap@*=minecraft:story/mine_stone");
        // The Advancement returned by add is the one awarded below to meet the gate.
        Advancement stone = server.m_129889_().add(new ResourceLocation("minecraft:story/mine_stone"));
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        assertEquals(SolarisFeatureState.DISABLED, SolarisAPI.getFeatureState("minimap", OVERWORLD));
        assertEquals(SolarisFeatureState.DISABLED, SolarisAPI.getFeatureState("minimap", new ResourceLocation("the_end")));

        // No tick runs between the award and the checks, so the unlock and its single action-bar
        // notice follow the award directly.
        dev.m_8960_().award(stone);

        assertEquals(SolarisFeatureState.ENABLED, SolarisAPI.getFeatureState("minimap", OVERWORLD));
        assertEquals(List.of("Map feature unlocked: minimap"), dev.actionBarMessages());
    }

    @Test
    void everyBindingNeedsOneOfItsGates() {
        // Among these entries, junk has no '=', claims= names no gate, =test:b names no feature
        // and "Bad Dim" is not a valid dimension id. The stored-state check below expects only
        // waypoints to be bound.
        IntegratedServer server = server("waypoints=test:a|test:b", "junk", "claims=", "=test:b", "pings@Bad Dim=test:b");
        // Adds a second binding for waypoints, next to the configured test:a|test:b.
        SolarisGatesAPI.bind("waypoints", null, "suite:map");
        SuiteGates.declare("suite:map");
        ServerPlayer loner = SolarisHost.join(server, "Loner");
        SolarisFeatureStateData data = SolarisFeatureStateData.get(server.m_129783_());
        assertEquals(Set.of("waypoints"), data.states(loner.m_20148_()).keySet().stream()
                .map(SolarisFeatureStateData.Key::feature).collect(Collectors.toSet()));

        // Opening suite:map meets the API binding but not the config binding, so waypoints stays
        // DISABLED. Granting test:b then meets the config binding too. Bindings must all hold,
        // while any one gate of a binding is enough.
        SuiteGates.open(loner.m_20148_(), "suite:map");
        SolarisGatesAPI.refresh(loner);
        assertEquals(SolarisFeatureState.DISABLED, state(loner, "waypoints"));
        SolarisGatesAPI.grant(loner, "test:b");
        assertEquals(SolarisFeatureState.ENABLED, state(loner, "waypoints"));
    }

    @Test
    void guildUnlockHoldsWhileASoloPlayerIsRelockedByPolling() {
        IntegratedServer server = server("show_mobs=test:cond");
        Set<UUID> meeting = new HashSet<>();
        // The predicate reads the meeting set, so the test changes who meets the gate by editing
        // that set.
        SolarisGatesAPI.registerGate("test:cond", p -> meeting.contains(p.m_20148_()));
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer loner = SolarisHost.join(server, "Loner");
        // Loner stays outside the guild.
        SolarisHost.guild("Crew", dev, mate);
        meeting.add(dev.m_20148_());
        meeting.add(loner.m_20148_());
        // Mate is not in the set yet reads ENABLED, because Dev, a fellow guild member, meets the
        // gate.
        SolarisGatesAPI.refreshAll(server);
        assertEquals(SolarisFeatureState.ENABLED, state(mate, "show_mobs"));
        assertEquals(SolarisFeatureState.ENABLED, state(loner, "show_mobs"));

        meeting.clear();
        SolarisServerConfig.PROGRESSION_POLL_TICKS.set(20);
        // The loop stops on the tick that relocks Loner, capped at 20 ticks. The next poll is
        // therefore exactly 20 ticks away, which the final checks rely on.
        int ticks = 0;
        while (state(loner, "show_mobs") == SolarisFeatureState.ENABLED && ticks++ < 20) server.tick();
        assertEquals(SolarisFeatureState.DISABLED, state(loner, "show_mobs"));
        // The no-player query stays ENABLED: polling does not revoke the guild's unlock.
        assertEquals(SolarisFeatureState.ENABLED, SolarisAPI.getFeatureState("show_mobs", OVERWORLD));

        meeting.add(loner.m_20148_());
        // After 19 ticks the poll has not come round yet. The 20th tick re-checks the gate and
        // unlocks Loner again.
        SolarisHost.tick(server, 19);
        assertEquals(SolarisFeatureState.DISABLED, state(loner, "show_mobs"));
        server.tick();
        assertEquals(SolarisFeatureState.ENABLED, state(loner, "show_mobs"));
    }
}
