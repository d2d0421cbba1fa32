/*
 * Handles a player's ping request at block x, y, z. The ping is dropped when the config is
 * unloaded, the audience is OFF, the sender lacks the ENABLED state for pings in their dimension,
 * the cooldown has not elapsed, or the target is too far away. A ping that passes stamps the
 * sender's cooldown and gathers candidates from either all online players or the sender plus
 * guild-mates. It then sends one shared packet to each candidate in the same dimension who has
 * Solaris and at least the VISIBLE state there.
 */
package net.talmetro.solaris.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CPingPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.SolarisServerUtil;

/**
 * Server half of the ping feature. Checks the configured audience, the sender's
 * per-dimension permission, a per-player cooldown and the distance to the
 * marker, then sends the resulting {@link S2CPingPacket} to every recipient in
 * that dimension who has Solaris and is allowed to see pings there.
 */
public final class PingService {

    /**
     * Server tick of each player's last accepted ping, keyed by UUID; no entry means no cooldown
     * applies.
     */
    private static final Map<UUID, Integer> LAST_PING_TICK = new HashMap<>();

    private PingService() {}

    /** Drops the cooldown entry for a player. */
    public static void forget(UUID player) {
        LAST_PING_TICK.remove(player);
    }

    public static void handle(ServerPlayer sender, int x, int y, int z) {
        if (!SolarisServerConfig.SPEC.isLoaded()) return;
        MinecraftServer server = sender.m_20194_();
        if (server == null) return;

        SolarisServerConfig.PingAudience audience = SolarisServerConfig.PING_AUDIENCE.get();
        if (audience == SolarisServerConfig.PingAudience.OFF) {
            sender.m_213846_(Component.m_237113_("Pings are disabled on this server.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        ResourceLocation dim = sender.m_9236_().m_46472_().m_135782_();
        if (!allowed(sender, dim, SolarisFeatureState.ENABLED)) return;

        // With a cooldown of 40, a last ping at tick 100 blocks one at tick 130 (30 < 40) and
        // allows one at tick 140.
        int now = server.m_129921_();
        Integer last = LAST_PING_TICK.get(sender.m_20148_());
        int cooldown = SolarisServerConfig.PING_COOLDOWN_TICKS.get();
        if (last != null && now - last < cooldown) return;

        double max = SolarisServerConfig.PING_MAX_DISTANCE.get();
        // Measured to the block's centre and compared with the squared limit, so with max 64 a
        // target exactly 64 blocks away still passes.
        if (sender.m_20275_(x + 0.5, y + 0.5, z + 0.5) > max * max) return;

        // Stamped only after every sender check passes but before the guild-mate lookup, so a ping
        // with no online guild-mates still starts the cooldown.
        LAST_PING_TICK.put(sender.m_20148_(), now);

        List<ServerPlayer> recipients = new ArrayList<>();
        if (audience == SolarisServerConfig.PingAudience.ALL) {
            recipients.addAll(server.m_6846_().m_11314_());
        } else {
            List<ServerPlayer> mates = GuildsIntegration.getOnlineGuildmates(sender);
            if (mates.isEmpty()) {
                sender.m_213846_(Component.m_237113_("No online guild-mates to ping.")
                        .m_130940_(ChatFormatting.YELLOW));
                return;
            }
            recipients.add(sender);
            recipients.addAll(mates);
        }

        // Seconds become ticks at 20 per second, so 10 seconds gives 200.
        S2CPingPacket packet = new S2CPingPacket(sender.m_36316_().getName(), dim.toString(),
                x, y, z, SolarisServerConfig.PING_DURATION_SECONDS.get() * 20);
        for (ServerPlayer receiver : recipients) {
            if (!receiver.m_9236_().m_46472_().m_135782_().equals(dim)) continue;
            if (!SolarisServerUtil.hasSolaris(receiver)) continue;
            if (!allowed(receiver, dim, SolarisFeatureState.VISIBLE)) continue;
            SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> receiver), packet);
        }
    }

    /**
     * The sender must reach ENABLED while each receiver needs only VISIBLE; a player with pings
     * turned off fails whatever the dimension state.
     */
    private static boolean allowed(ServerPlayer player, ResourceLocation dim, SolarisFeatureState minimum) {
        if (!SolarisServerAPI.isFeatureEnabled(player, "pings")) return false;
        return SolarisServerAPI.getFeatureState(player, "pings", dim).atLeast(minimum);
    }
}
