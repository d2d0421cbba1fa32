package net.talmetro.solaris.api.guild;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Decides whether a player may edit or delete a shared guild waypoint. The guild is
 * identified by a {@code guildId}, so this can be backed by any guild system.
 */
@FunctionalInterface
public interface GuildWaypointPermission {

    /**
     * @param player  the player attempting the edit/delete
     * @param guildId the guild the waypoint belongs to
     * @return true if {@code player} may edit or delete waypoints belonging to {@code guildId}
     */
    boolean canEdit(ServerPlayer player, UUID guildId);
}
