package net.talmetro.solaris.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.client.map.ChunkMapScreen;
import net.talmetro.solaris.client.render.SolarisTexture;
import net.talmetro.solaris.network.S2CFeatureStatesPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side API: the feature states the server sent, opening the map, and asking the map to redraw.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SolarisAPI {

    /** Keyed by dimension id and feature; replaced whole by each states packet. */
    private static volatile Map<String, SolarisFeatureState> states = Map.of();

    private SolarisAPI() {}

    private static String key(String dimension, String feature) {
        return dimension + "|" + feature;
    }

    /** The state the server set for a feature in a dimension; ENABLED where it said nothing. */
    public static SolarisFeatureState getFeatureState(String feature, ResourceLocation dimension) {
        return states.getOrDefault(key(dimension.toString(), feature), SolarisFeatureState.ENABLED);
    }

    /** Replaces the known states with the server's list. */
    public static void applyFeatureStates(List<S2CFeatureStatesPacket.Entry> entries) {
        Map<String, SolarisFeatureState> next = new HashMap<>();
        for (S2CFeatureStatesPacket.Entry e : entries) next.put(key(e.dimension(), e.feature()), e.state());
        states = next;
    }

    /**
     * Opens the chunk map; returns false and changes nothing without a world, or when the
     * {@code fullscreen_map} feature is below ENABLED there.
     */
    public static boolean openMap(@Nullable Screen parent) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return false;
        if (!getFeatureState("fullscreen_map", mc.f_91073_.m_46472_().m_135782_()).atLeast(SolarisFeatureState.ENABLED)) {
            return false;
        }
        mc.m_91152_(new ChunkMapScreen(parent));
        return true;
    }

    /** Makes the map redraw its tiles, e.g. after claims changed. */
    public static void requestRefresh() {
        SolarisTexture.invalidateAll();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        states = Map.of();
    }
}
