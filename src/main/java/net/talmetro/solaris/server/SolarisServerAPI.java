package net.talmetro.solaris.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CFeatureStatesPacket;
import net.talmetro.solaris.network.SolarisNetwork;

/**
 * Server-side feature API: per-player feature switches, the hidden-from-map flag, and the feature
 * states (from {@link SolarisFeatureStateData}, shared by everyone with the same owner token). Every
 * service asks here before it sends anything.
 */
public final class SolarisServerAPI {

    private SolarisServerAPI() {}

    private static SolarisFeatureStateData data(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        return server == null ? null : SolarisFeatureStateData.get(server.m_129783_());
    }

    /** A per-player switch: on unless it was switched off. */
    public static boolean isFeatureEnabled(ServerPlayer player, String feature) {
        SolarisFeatureStateData data = data(player);
        return data == null || !data.isSwitchedOff(player.m_20148_(), feature);
    }

    public static void setFeatureEnabled(ServerPlayer player, String feature, boolean on) {
        SolarisFeatureStateData data = data(player);
        if (data != null) data.setSwitchedOff(player.m_20148_(), feature, !on);
    }

    /** The state of a feature for the player's owner token in a dimension; ENABLED when none is stored. */
    public static SolarisFeatureState getFeatureState(ServerPlayer player, String feature, ResourceLocation dimension) {
        SolarisFeatureStateData data = data(player);
        return data == null ? SolarisFeatureState.ENABLED
                : data.get(GuildsIntegration.ownerTokenFor(player), dimension, feature);
    }

    /** Whether the player hid themselves from other players' maps. */
    public static boolean isHiddenFromMap(ServerPlayer player) {
        SolarisFeatureStateData data = data(player);
        return data != null && data.isHidden(player.m_20148_());
    }

    public static void setHiddenFromMap(ServerPlayer player, boolean hidden) {
        SolarisFeatureStateData data = data(player);
        if (data != null) data.setHidden(player.m_20148_(), hidden);
    }

    /** Sends the player's feature states, so the client obeys them; players without Solaris are skipped. */
    public static void syncToClient(ServerPlayer player) {
        SolarisFeatureStateData data = data(player);
        if (data == null || !SolarisServerUtil.hasSolaris(player)) return;
        List<S2CFeatureStatesPacket.Entry> entries = new ArrayList<>();
        for (Map.Entry<SolarisFeatureStateData.Key, SolarisFeatureState> e
                : data.states(GuildsIntegration.ownerTokenFor(player)).entrySet()) {
            entries.add(new S2CFeatureStatesPacket.Entry(e.getKey().dimension().toString(), e.getKey().feature(), e.getValue()));
        }
        SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CFeatureStatesPacket(entries));
    }
}
