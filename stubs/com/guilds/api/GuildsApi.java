// Stand-in (host stub) for the Guilds mod (mod id "guilds"): which guild a player is in and who its members are.
package com.guilds.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GuildsApi {
    public record Guild(UUID id, String name) {}

    private static final Map<UUID, Guild> MEMBERSHIP = new HashMap<>();

    private GuildsApi() {}

    /** The player's guild, or null without one. */
    public static Guild guildOf(UUID player) {
        return MEMBERSHIP.get(player);
    }

    /** Every member of a guild, online or not. */
    public static Set<UUID> members(Guild guild) {
        Set<UUID> out = new LinkedHashSet<>();
        MEMBERSHIP.forEach((player, g) -> {
            if (g.equals(guild)) out.add(player);
        });
        return out;
    }

    public static Guild create(String name) {
        return new Guild(UUID.nameUUIDFromBytes(("guild:" + name).getBytes()), name);
    }

    /** A player joins a guild, leaving any other. */
    public static void join(UUID player, Guild guild) {
        MEMBERSHIP.put(player, guild);
    }

    public static void leave(UUID player) {
        MEMBERSHIP.remove(player);
    }
}
