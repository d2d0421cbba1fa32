// Stand-in (host stub) for Minecraft's ServerPlayer: a player on the server, with its connection,
// permission level, game mode flag, advancements, death and dimension change.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection (null once disconnected) */
    public ServerGamePacketListenerImpl f_8906_;
    /** Mojang name of the same connection, for the NeoForge-era handler. */
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int permissionLevel;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public void setConnection(ServerGamePacketListenerImpl connection) {
        this.f_8906_ = connection;
        this.connection = connection;
    }

    /** Host setup: operator level (0 = none, 2+ = operator). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Host setup: spectator game mode. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** Host setup: moves the player to another level. */
    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    /** Host setup: the player dies; Forge's LivingDeathEvent is posted. */
    public boolean die() {
        return !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
    }
}
