package net.talmetro.solaris.config;

/**
 * Chooses which waypoint the compass needle aims at.
 */
public enum CompassTarget {
    /** Point at the tracked waypoint. */
    TRACKED,
    /** Point at the nearest waypoint. */
    NEAREST,
    /** Point at the most recently added waypoint. */
    NEWEST
}
