/*
 * Registers the server and client configs and the network channel, then hooks the mod into Forge's
 * game event bus for player login and logout and into the mod bus for client setup. At login the
 * Solaris services send a joining server player their share of the map data in a fixed order, and
 * a marker sync event is posted last so other code can add its own. At logout the player's id is
 * handed to each service below so it can forget that player.
 */
package net.talmetro.solaris;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.talmetro.solaris.api.SolarisMarkerSyncEvent;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.gtceu.GtceuIntegration;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.CapabilityService;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.claims.ClaimSyncService;
import net.talmetro.solaris.server.exploration.SharedExplorationService;
import net.talmetro.solaris.server.exploration.SharedVeinService;
import net.talmetro.solaris.server.features.ProgressionGates;
import net.talmetro.solaris.server.guild.GuildWaypointService;
import net.talmetro.solaris.server.players.PingService;
import net.talmetro.solaris.server.waypoint.ServerWaypointService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Solaris: server-side map sharing services and the client map that shows them.
 */
@Mod(PhoenixSolaris.MOD_ID)
public final class PhoenixSolaris {
    public static final String MOD_ID = "solaris";
    public static final Logger LOGGER = LoggerFactory.getLogger("Solaris");

    public PhoenixSolaris() {
        SolarisServerConfig.register();
        SolarisConfig.register();
        SolarisNetwork.register();
        // Registering the instance, not the class, is what lets the non-static onLogin and
        // onLogout below receive events.
        MinecraftForge.EVENT_BUS.register(this);
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, this::onClientSetup);
    }

    /**
     * enqueueWork defers the handler registration to the main thread after the parallel setup
     * phase.
     */
    private void onClientSetup(FMLClientSetupEvent event) {
        // GTCEu hands its vein waypoints to map mods; Solaris records them and shares them with the guild.
        if (GtceuIntegration.isAvailable()) event.enqueueWork(GtceuIntegration::registerWaypointHandler);
    }

    /** Everything a joining player's client needs, states first so the rest is shown as allowed. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled; a login event carrying any other entity returns before
        // anything is sent.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Gates are refreshed and synced before capabilities, waypoints and veins go out, so those
        // arrive at a client that already holds the feature states.
        ProgressionGates.refresh(player);
        SolarisServerAPI.syncToClient(player);
        CapabilityService.send(player);
        ServerWaypointService.sendTo(player);
        GuildWaypointService.sendTo(player);
        SharedVeinService.sendAll(player);
        // Posted after all of Solaris's own data, so listeners that add markers reach a client
        // already holding the gates and waypoints.
        MinecraftForge.EVENT_BUS.post(new SolarisMarkerSyncEvent(player));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Read without a ServerPlayer check; each of the five services below is told to forget
        // this id.
        UUID id = event.getEntity().m_20148_();
        PingService.forget(id);
        ClaimSyncService.forget(id);
        SharedExplorationService.forget(id);
        SharedVeinService.forget(id);
        GuildWaypointService.forget(id);
    }
}
