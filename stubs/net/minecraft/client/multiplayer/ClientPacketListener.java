// Stand-in (host stub) for Minecraft's ClientPacketListener: the client's end of its link, and the tab list.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Connection connection;
    private final MinecraftServer server;

    public ClientPacketListener(Connection connection, MinecraftServer server) {
        this.connection = connection;
        this.server = server;
    }

    /** getConnection */
    public Connection m_104910_() {
        return connection;
    }

    /** getPlayerInfo: the tab-list entry of an online player. */
    public PlayerInfo m_104949_(UUID id) {
        ServerPlayer player = server.m_6846_().m_11259_(id);
        return player == null ? null : new PlayerInfo(player.m_36316_());
    }
}
