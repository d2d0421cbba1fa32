package net.talmetro.solaris.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.api.gates.GateCondition;
import net.talmetro.solaris.server.features.ProgressionGates;

/**
 * Custom progression gates and feature bindings.
 *
 * <p>Gates can be driven by a registered {@link GateCondition}; the grant/revoke helpers
 * are exposed for mods that drive gates from their own systems.</p>
 *
 * <h3>Feature bindings</h3>
 * <p>A binding ties a feature id to a dimension and a set of gates; a binding with several
 * gates unlocks if any one of them is.</p>
 */
public final class SolarisGatesAPI {

    /** A feature lock in {@code dimension}, lifted when one of {@code anyOf} unlocks. */
    public record Binding(String feature, ResourceLocation dimension, List<String> anyOf) {}

    /**
     * Gate ids and conditions must be non-null, since ConcurrentHashMap rejects nulls.
     */
    private static final Map<String, GateCondition> CONDITIONS = new ConcurrentHashMap<>();
    /**
     * Copy-on-write suits this registry, which changes rarely and is read often. Each iteration
     * sees a snapshot, while every add or remove copies the whole list.
     */
    private static final List<Binding> BINDINGS = new CopyOnWriteArrayList<>();

    private SolarisGatesAPI() {}

    // --- conditions: drive a gate from your own logic ----------------------------

    /** Register a condition-driven gate. Re-using an id replaces the previous condition. */
    public static void registerGate(String gateId, GateCondition condition) {
        CONDITIONS.put(gateId, condition);
    }

    /** Remove a condition-driven gate. */
    public static void unregisterGate(String gateId) {
        CONDITIONS.remove(gateId);
    }

    /** The registered condition for {@code gateId}, or {@code null} if none is registered. */
    public static GateCondition condition(String gateId) {
        return CONDITIONS.get(gateId);
    }

    // --- feature bindings --------------------------------------------------------

    /**
     * Bind a feature to a dimension, locked until at least one of {@code anyOfGates} is
     * unlocked. Pass one gate for a simple lock, or several for "any of these".
     */
    public static void bind(String featureId, ResourceLocation dimension, String... anyOfGates) {
        // A null array fails here with a NullPointerException. An empty one is rejected, because a
        // binding with no gates could never unlock.
        if (anyOfGates.length == 0) {
            throw new IllegalArgumentException("A binding needs at least one gate id");
        }
        // List.of copies the varargs array into an immutable list, so later changes to the
        // caller's array don't reach the binding. A null gate id throws here. Binding the same
        // feature twice adds two entries, and both are kept.
        BINDINGS.add(new Binding(featureId, dimension, List.of(anyOfGates)));
    }

    /** Remove every binding for a feature. */
    public static void unbindAll(String featureId) {
        // Removes every matching entry, including duplicates added by repeated bind calls.
        BINDINGS.removeIf(b -> b.feature().equals(featureId));
    }

    /** All current bindings, in registration order. */
    public static List<Binding> bindings() {
        // A copy, so callers can sort or edit the result without touching the registry.
        return new ArrayList<>(BINDINGS);
    }

    // --- per-player gate lifecycle ----------------------------------------------

    /** Whether {@code player} has unlocked {@code gateId}. */
    public static boolean isUnlocked(ServerPlayer player, String gateId) {
        return ProgressionGates.isUnlocked(player, gateId);
    }

    /** Mark {@code gateId} unlocked for {@code player}. */
    public static void grant(ServerPlayer player, String gateId) {
        ProgressionGates.grant(player, gateId);
    }

    /** Mark {@code gateId} locked again for {@code player}. */
    public static void revoke(ServerPlayer player, String gateId) {
        ProgressionGates.revoke(player, gateId);
    }

    /** Refresh {@code player}'s gate state (e.g. after an external change). */
    public static void refresh(ServerPlayer player) {
        ProgressionGates.refresh(player);
    }

    /** Refresh gate state for every online player. */
    public static void refreshAll(MinecraftServer server) {
        // Walks the player list once and refreshes each player one by one.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ProgressionGates.refresh(player);
        }
    }
}
