/*
 * Keeps a client-side list of map pings and gives the renderer those still live in the player's
 * current dimension. Through add there is at most one ping per sender, and collect prunes expired
 * entries on each call, so cleanup depends on collect being called. sendPing checks the feature
 * state and the server channel, then sends only the target block's coordinates. Logging out
 * empties the list.
 */
package net.talmetro.solaris.client.ping;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.network.C2SPingPacket;
import net.talmetro.solaris.network.SolarisNetwork;

@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PingTracker {

    /**
     * Both timestamps are wall-clock milliseconds from System.currentTimeMillis, so expiry is the
     * creation time plus the given duration.
     */
    public record Ping(String sender, ResourceLocation dimension, int x, int y, int z, long createdAtMillis,
                       long expiresAtMillis) {
    }

    private static final List<Ping> PINGS = new ArrayList<>();

    private PingTracker() {
    }

    /** Registers a ping. A newer ping from the same sender replaces the older one. */
    public static void add(String sender, ResourceLocation dimension, int x, int y, int z, long durationMillis) {
        long now = System.currentTimeMillis();

        // Removing before adding keeps one ping per sender and moves the replacement to the end of
        // the list.
        PINGS.removeIf(p -> p.sender().equals(sender));
        PINGS.add(new Ping(sender, dimension, x, y, z, now, now + durationMillis));
    }

    public static List<Ping> collect(Minecraft mc) {
        long now = System.currentTimeMillis();
        // The test uses <=, so a ping added with a duration of 0 is dropped on the next collect.
        PINGS.removeIf(p -> p.expiresAtMillis() <= now);

        // Pruning runs before this early return, so expired pings are removed even when nothing is
        // shown.
        if (mc.f_91073_ == null || PINGS.isEmpty()) {
            return List.of();
        }

        var dimension = mc.f_91073_.m_46472_().m_135782_();

        // Only show pings where the feature is at least visible in this dimension.
        if (!SolarisAPI.getFeatureState("pings", dimension).atLeast(SolarisFeatureState.VISIBLE)) {
            return List.of();
        }

        List<Ping> out = new ArrayList<>();

        for (Ping p : PINGS) {
            if (p.dimension().equals(dimension)) {
                out.add(p);
            }
        }

        return out;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        PINGS.clear();
    }

    public static void sendPing(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91403_() == null) {
            return;
        }

        var dimension = mc.f_91073_.m_46472_().m_135782_();

        // Sending needs ENABLED, while collect shows pings from VISIBLE, so a dimension can
        // display pings without allowing new ones.
        if (!SolarisAPI.getFeatureState("pings", dimension).atLeast(SolarisFeatureState.ENABLED)) {
            mc.f_91074_.m_5661_(Component.m_237113_("Pings aren't available here."), true);
            return;
        }

        if (!SolarisNetwork.CHANNEL.isRemotePresent(mc.m_91403_().m_104910_())) {
            mc.f_91074_.m_5661_(Component.m_237113_("Pings need Solaris on the server."), true);
            return;
        }

        HitResult hit = mc.f_91074_.m_19907_(256.0, 0f, false);
        // Only a BLOCK-type result that is also a BlockHitResult supplies the target; any other
        // result falls back to the second branch.
        BlockPos target = hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit
                ? blockHit.m_82425_()
                : mc.f_91074_.m_20183_();

        // This method never calls add; a ping reaches the local list only through add.
        SolarisNetwork.CHANNEL.sendToServer(new C2SPingPacket(target.m_123341_(), target.m_123342_(), target.m_123343_()));
    }
}
