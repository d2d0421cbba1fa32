package net.talmetro.solaris.integration.guilds;

import com.guilds.api.GuildsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.integration.ModPresence;

/**
 * Guild membership from the Guilds mod. Without the mod every player stands alone: their owner
 * token is their own UUID and they have no guildmates.
 */
public final class GuildsIntegration {
    public static final String MOD_ID = "guilds";

    private GuildsIntegration() {}

    public static boolean isAvailable() {
        return ModPresence.isLoaded(MOD_ID);
    }

    /** The id shared data is stored under: the guild's id, or the player's own UUID without a guild. */
    public static UUID ownerTokenFor(ServerPlayer player) {
        if (!isAvailable()) return player.m_20148_();
        GuildsApi.Guild guild = GuildsApi.guildOf(player.m_20148_());
        return guild == null ? player.m_20148_() : guild.id();
    }

    /** Online members of the player's guild, the player excluded; empty without a guild. */
    public static List<ServerPlayer> getOnlineGuildmates(ServerPlayer player) {
        List<ServerPlayer> mates = new ArrayList<>();
        MinecraftServer server = player.m_20194_();
        if (!isAvailable() || server == null) return mates;
        GuildsApi.Guild guild = GuildsApi.guildOf(player.m_20148_());
        if (guild == null) return mates;
        for (UUID member : GuildsApi.members(guild)) {
            ServerPlayer mate = server.m_6846_().m_11259_(member);
            if (mate != null && !member.equals(player.m_20148_())) mates.add(mate);
        }
        return mates;
    }
}
