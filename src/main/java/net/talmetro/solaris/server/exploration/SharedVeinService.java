/*
 * Stores resource-vein markers per guild owner token in GuildVeinData and sends them to guild
 * members who run the Solaris client. handleUpload rate-limits, validates and sanitizes a player's
 * entries, stores the new ones and forwards them at once to online guildmates. sendAll sends a
 * player the whole stored list as a flagged snapshot made of one or more packets.
 */
package net.talmetro.solaris.server.exploration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.common.SharedVeinEntry;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CSharedVeinsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.SolarisServerUtil;
import net.talmetro.solaris.server.guild.GuildWaypointService;

/** Resource vein markers persisted per guild owner token, forwarded to the other online guildmates. */
public final class SharedVeinService {

    /**
     * Snapshot packets carry up to 100 entries. Live forwards in handleUpload use
     * S2CSharedVeinsPacket.MAX_ENTRIES.
     */
    private static final int SNAPSHOT_BATCH = 100;
    /**
     * Vein entries allowed per second per player through LIMITER; this rate is fixed rather than
     * read from the config.
     */
    private static final double UPLOADS_PER_SECOND = 20.0;

    private static final RateLimiter LIMITER = new RateLimiter();

    private SharedVeinService() {
    }

    /**
     * Drops this player's rate-limit record.
     */
    public static void forget(UUID playerId) {
        LIMITER.forget(playerId);
    }

    /**
     * Uses the same four gates as in the exploration service, applied to the shared veins switch
     * and feature. handleUpload checks it per entry, for that entry's own dimension.
     */
    private static boolean allowed(ServerPlayer player, ResourceLocation dimension) {
        if (!SolarisServerConfig.SPEC.isLoaded() || !SolarisServerConfig.SHARED_VEINS_ENABLED.get()) {
            return false;
        }
        if (!SolarisServerUtil.hasSolaris(player) || !GuildWaypointService.inGuild(player)) {
            return false;
        }
        if (!SolarisServerAPI.isFeatureEnabled(player, "shared_veins")) {
            return false;
        }
        return SolarisServerAPI.getFeatureState(player, "shared_veins", dimension)
                .atLeast(SolarisFeatureState.ENABLED);
    }

    /**
     * Null becomes empty; any other text is trimmed and then cut to max characters, so a
     * 200-character name keeps its first 96.
     */
    private static String limit(String text, int max) {
        String s = text == null ? "" : text.trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    public static void handleUpload(ServerPlayer player, List<SharedVeinEntry> entries) {
        MinecraftServer server = player.m_20194_();
        if (server == null || !SolarisServerConfig.SPEC.isLoaded()) {
            return;
        }
        // Only the first allowance entries are examined, and the rest of the list is ignored
        // without notice.
        int allowance = LIMITER.take(player.m_20148_(), entries.size(), server.m_129921_(), UPLOADS_PER_SECOND);
        UUID ownerToken = GuildsIntegration.ownerTokenFor(player);
        GuildVeinData data = GuildVeinData.get(server.m_129783_());
        int max = SolarisServerConfig.SHARED_VEINS_MAX.get();
        List<SharedVeinEntry> added = new ArrayList<>();
        for (int i = 0; i < allowance; i++) {
            SharedVeinEntry e = entries.get(i);
            ResourceLocation dimension = ResourceLocation.m_135820_(e.dimension());
            // Each entry is checked on its own: its dimension must parse and exist on the server,
            // and the player must be allowed there. y must lie within -2048 to 2048, and x and z
            // within 30,000,000 blocks. A failing entry is skipped, not the whole upload.
            if (dimension == null
                    || server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension)) == null
                    || !allowed(player, dimension)
                    || e.y() < -2048 || e.y() > 2048
                    || Math.abs(e.x()) > 30_000_000 || Math.abs(e.z()) > 30_000_000) {
                continue;
            }
            String item = limit(e.itemId(), 128);
            // An item id that doesn't parse is blanked, which keeps the marker instead of dropping
            // it.
            if (!item.isEmpty() && ResourceLocation.m_135820_(item) == null) {
                item = "";
            }
            SharedVeinEntry clean = new SharedVeinEntry(
                    dimension.toString(), e.x(), e.y(), e.z(), limit(e.name(), 96), e.argb(), item);
            // Once the guild holds max entries the loop stops, and every remaining entry is
            // dropped, valid or not. The check runs before each add, so this method adds nothing
            // once the count reaches max.
            if (data.count(ownerToken) >= max) {
                break;
            }
            if (data.add(ownerToken, clean)) {
                added.add(clean);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        // Mates need only the Solaris client, not allowed(). Live forwards carry no flags: they are
        // not the snapshot, so they start no backfill on the client.
        for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(player)) {
            if (mate == player || !SolarisServerUtil.hasSolaris(mate)) {
                continue;
            }
            // The additions go out in slices of S2CSharedVeinsPacket.MAX_ENTRIES, and each subList
            // view is copied into its own list.
            for (int from = 0; from < added.size(); from += S2CSharedVeinsPacket.MAX_ENTRIES) {
                List<SharedVeinEntry> batch =
                        added.subList(from, Math.min(added.size(), from + S2CSharedVeinsPacket.MAX_ENTRIES));
                SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> mate),
                        new S2CSharedVeinsPacket(0, new ArrayList<>(batch)));
            }
        }
    }

    /**
     * Sends every stored marker of the player's guild as a snapshot. It checks only the config
     * switch, the Solaris client and guild membership, not the feature toggle or the per-dimension
     * state.
     */
    public static void sendAll(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null || !SolarisServerConfig.SPEC.isLoaded()) {
            return;
        }
        if (!SolarisServerConfig.SHARED_VEINS_ENABLED.get()) {
            return;
        }
        if (!SolarisServerUtil.hasSolaris(player) || !GuildWaypointService.inGuild(player)) {
            return;
        }
        List<SharedVeinEntry> all = GuildVeinData.get(server.m_129783_()).entries(GuildsIntegration.ownerTokenFor(player));
        // The batch count is the ceiling of size over 100, and at least 1. An empty guild
        // therefore still gets one empty packet flagged both FIRST and LAST. For example, 250
        // entries make batches of 100, 100 and 50, with the first flagged FIRST and the last
        // flagged LAST.
        int batches = Math.max(1, (all.size() + SNAPSHOT_BATCH - 1) / SNAPSHOT_BATCH);
        for (int i = 0; i < batches; i++) {
            List<SharedVeinEntry> batch = new ArrayList<>(
                    all.subList(i * SNAPSHOT_BATCH, Math.min(all.size(), (i + 1) * SNAPSHOT_BATCH)));
            int flags = (i == 0 ? S2CSharedVeinsPacket.FIRST : 0)
                    | (i == batches - 1 ? S2CSharedVeinsPacket.LAST : 0);
            SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSharedVeinsPacket(flags, batch));
        }
    }
}
