// Stand-in (host stub) for the suite's SuiteGates: gates declared by the maker's other mods, opened per player.
package net.talmetro.wiki.api.gate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class SuiteGates {
    private static final Map<String, Set<UUID>> GATES = new HashMap<>();

    private SuiteGates() {}

    public static boolean isKnown(String gateId) {
        return GATES.containsKey(gateId);
    }

    public static boolean isOpenGate(ServerPlayer player, String gateId) {
        return GATES.getOrDefault(gateId, Set.of()).contains(player.m_20148_());
    }

    /** Host setup: declares a gate. */
    public static void declare(String gateId) {
        GATES.computeIfAbsent(gateId, g -> new HashSet<>());
    }

    /** Host setup: opens a declared gate for a player. */
    public static void open(UUID player, String gateId) {
        GATES.get(gateId).add(player);
    }
}
