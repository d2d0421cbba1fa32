package net.talmetro.solaris.server;

import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.network.SolarisNetwork;

/**
 * Server-side helpers. Detection is "the player's connection reports the Solaris channel as
 * present", so anyone without it gets nothing.
 */
public final class SolarisServerUtil {

    private SolarisServerUtil() {}

    public static boolean hasSolaris(ServerPlayer player) {
        // A null f_8906_ counts as not having Solaris rather than throwing.
        return player.f_8906_ != null
                && SolarisNetwork.CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }
}
