package net.talmetro.solaris.integration.gtceu;

import com.gregtechceu.gtceu.integration.map.WaypointManager;

import net.talmetro.solaris.integration.ModPresence;

/** GregTech CEu: its ore-vein waypoints come to Solaris through {@link SolarisWaypointHandler}. */
public final class GtceuIntegration {
    public static final String MOD_ID = "gtceu";

    private GtceuIntegration() {}

    public static boolean isAvailable() {
        return ModPresence.isLoaded(MOD_ID);
    }

    /** Hooks Solaris into GTCEu's waypoint manager; call only when GTCEu is installed. */
    public static void registerWaypointHandler() {
        WaypointManager.registerWaypointHandler(new SolarisWaypointHandler());
    }
}
