/*
 * Builds a bit set of the optional features this server offers one player and sends it to that
 * player alone, together with the shared-exploration upload rate, in a single packet. Players
 * whose connection lacks the Solaris channel get no packet. Bits that depend on config are added
 * only while the config spec is loaded.
 */
package net.talmetro.solaris.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CServerCapabilitiesPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.guild.GuildWaypointService;
import net.talmetro.solaris.server.waypoint.DeathMarkerService;

public final class CapabilityService {

    private CapabilityService() {}

    public static void send(ServerPlayer player) {
        if (!SolarisServerUtil.hasSolaris(player)) {
            return;
        }
        // Each feature ORs in its own bit, so death markers plus player positions gives
        // DEATH_MARKERS | PLAYER_POSITIONS, and 0 means no optional feature is on.
        int flags = 0;
        if (DeathMarkerService.enabled()) {
            flags |= S2CServerCapabilitiesPacket.DEATH_MARKERS;
        }
        if (SolarisServerConfig.SPEC.isLoaded()
                && SolarisServerConfig.PLAYER_VISIBILITY.get() != SolarisServerConfig.PlayerVisibility.OFF) {
            flags |= S2CServerCapabilitiesPacket.PLAYER_POSITIONS;
        }
        // The two sharing bits are offered only to players in a guild, whatever the config says.
        if (SolarisServerConfig.SPEC.isLoaded() && GuildWaypointService.inGuild(player)) {
            if (SolarisServerConfig.SHARED_EXPLORATION_ENABLED.get()) {
                flags |= S2CServerCapabilitiesPacket.SHARED_EXPLORATION;
            }
            if (SolarisServerConfig.SHARED_VEINS_ENABLED.get()) {
                flags |= S2CServerCapabilitiesPacket.SHARED_VEINS;
            }
        }
        // The rate is sent even when no sharing bit is set, and is 0 while the config is not
        // loaded.
        int uploadRate = SolarisServerConfig.SPEC.isLoaded()
                ? SolarisServerConfig.SHARED_EXPLORATION_UPLOAD_PER_SECOND.get()
                : 0;
        SolarisNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player), new S2CServerCapabilitiesPacket(flags, uploadRate));
    }
}
