package net.talmetro.solaris.api.gates;

import net.minecraft.server.level.ServerPlayer;

/**
 * A condition-driven gate definition: {@link #test} returns true when the player meets
 * the gate.
 */
@FunctionalInterface
public interface GateCondition {

    /**
     * Implementations get the server-side player and return whether the gate is met.
     */
    boolean test(ServerPlayer player);
}
