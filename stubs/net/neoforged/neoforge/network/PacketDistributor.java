// Stand-in (host stub) for NeoForge's PacketDistributor: hands a payload to the player's connection,
// where it is kept (this host has no NeoForge payload handlers).
package net.neoforged.neoforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, Object payload) {
        if (player.connection != null) player.connection.f_9742_.received().add(payload);
    }
}
