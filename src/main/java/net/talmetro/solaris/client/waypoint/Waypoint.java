package net.talmetro.solaris.client.waypoint;

import net.minecraft.resources.ResourceLocation;

/**
 * A waypoint on the client's map. Fields are public and plain so the list saves as JSON as is.
 */
public class Waypoint {
    /** Stable id for waypoints something else manages (server, guild, veins); null for the player's own. */
    public String id;
    public String name;
    /** Dimension id, e.g. "minecraft:overworld". */
    public String dimension;
    public int x;
    public int y;
    public int z;
    /** RGB hex, e.g. "FF3B30". */
    public String color;
    /** A {@link WaypointIcon} name. */
    public String icon = WaypointIcon.DOT.name();
    public String category = "Waypoints";
    /** Managed by the server; the player can't edit it. */
    public boolean locked;
    public boolean visible = true;

    public Waypoint(String name, ResourceLocation dimension, int x, int y, int z, String color) {
        this.name = name;
        this.dimension = dimension.toString();
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
    }
}
