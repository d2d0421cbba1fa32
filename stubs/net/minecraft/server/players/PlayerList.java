// Stand-in (host stub) for Minecraft's PlayerList: who is online; joining posts PlayerLoggedInEvent and
// leaving posts PlayerLoggedOutEvent.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** Host setup: a player on another machine joins, with or without the mod's channels. */
    public ServerPlayer join(String name, boolean withModChannels) {
        return join(name, withModChannels ? NetworkRegistry.channelNames() : Set.of(), null);
    }

    /** Host: joins a player whose link leads to {@code client} (null for another machine). */
    public ServerPlayer join(String name, Set<ResourceLocation> clientChannels, Minecraft client) {
        NetworkRegistry.checkPeer(clientChannels);
        // Joining the same name twice adds a second entry with the same UUID, so m_11259_ returns
        // the earlier one, whereas the real server disconnects the earlier login holding that
        // UUID.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        player.setPos(0.5, overworld.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        player.setConnection(new ServerGamePacketListenerImpl(new Connection(clientChannels, client)));
        players.add(player);
        if (client != null) client.attach(server, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host: a player leaves. */
    public void leave(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.setConnection(null);
    }
}
