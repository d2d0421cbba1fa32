package net.talmetro.solaris.client.waypoint;

/** Icons a waypoint can be drawn with. */
public enum WaypointIcon { DOT, STAR, CIRCLE, DANGER }
