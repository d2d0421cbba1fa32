package net.talmetro.solaris.api;

import net.talmetro.solaris.api.guild.GuildWaypointPermission;

/**
 * Guild hook: lets a guild mod decide who may edit shared guild waypoints by registering a
 * {@link GuildWaypointPermission}.
 */
public final class SolarisGuildAPI {

    /**
     * Volatile, so a permission set on one thread is seen by readers on other threads without
     * locking. Readers must handle null, which means nothing is registered.
     */
    private static volatile GuildWaypointPermission waypointPermission = null;

    private SolarisGuildAPI() {}

    /**
     * Set the guild-waypoint edit/delete permission check. Re-registering replaces the
     * previous one; pass {@code null} to clear it.
     */
    public static void setWaypointPermission(GuildWaypointPermission permission) {
        waypointPermission = permission;
    }

    /** The registered permission, or {@code null} if none is set. */
    public static GuildWaypointPermission waypointPermission() {
        return waypointPermission;
    }
}
