package net.talmetro.solaris.api;

/**
 * How far a map feature is available to a player in a dimension. The order matters: each state
 * includes what the ones before it allow.
 */
public enum SolarisFeatureState {
    /** Hidden and unusable. */
    DISABLED,
    /** Shown (greyed out where it has controls) but not usable. */
    VISIBLE,
    /** Fully usable. */
    ENABLED;

    /** Whether this state allows at least what {@code min} allows. */
    public boolean atLeast(SolarisFeatureState min) {
        return ordinal() >= min.ordinal();
    }
}
