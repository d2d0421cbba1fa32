/*
 * Listens for entity deaths and acts only for a dying server player while death markers are
 * enabled. It sends a marker packet carrying the dimension, block position and player name. The
 * player gets one flagged true if they have Solaris. When guild sharing is on, each online
 * guild-mate with Solaris gets one flagged false.
 */
package net.talmetro.solaris.server.waypoint;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CDeathMarkerPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.CapabilityService;
import net.talmetro.solaris.server.SolarisServerUtil;

/**
 * Reports player deaths: a private marker at the death position for the dying
 * player, and (when configured) a shared death marker pushed to the dying
 * player's online guild-mates. Gated by the server death-marker config option.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeathMarkerService {

    private DeathMarkerService() {}

    /**
     * The loaded check comes first, so the option value is never read before the config exists.
     */
    public static boolean enabled() {
        return SolarisServerConfig.SPEC.isLoaded()
                && SolarisServerConfig.SERVER_DEATH_MARKERS.get();
    }

    public static void sendCapabilities(ServerPlayer player) {
        CapabilityService.send(player);
    }

    /**
     * Lowest priority runs after other handlers, so a death they cancel is skipped at the next
     * line.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!enabled()) return;

        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        String who = player.m_36316_().getName();
        // Block coordinates of where the player stands when the event fires, shared by every
        // packet sent below.
        int x = player.m_146903_();
        int y = player.m_146904_();
        int z = player.m_146907_();

        if (SolarisServerUtil.hasSolaris(player)) {
            SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CDeathMarkerPacket(dim.toString(), x, y, z, who, true));
        }

        // Checked independently of the own-marker branch, so guild-mates are told even when the
        // dying player lacks Solaris.
        if (SolarisServerConfig.SHARE_DEATHS_WITH_GUILD.get()) {
            for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(player)) {
                if (!SolarisServerUtil.hasSolaris(mate)) continue;
                SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> mate),
                        new S2CDeathMarkerPacket(dim.toString(), x, y, z, who, false));
            }
        }
    }
}
