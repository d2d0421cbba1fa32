package net.talmetro.solaris.api;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CMarkerPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.SolarisServerUtil;

/**
 * Put your own markers on players' Solaris Nav maps. A marker is per-player: drop it on one
 * player, on everyone, on a whole guild, or on any set of players. Listen to
 * {@link SolarisMarkerSyncEvent} to re-send markers on a sync.
 *
 * <h3>Lifecycle</h3>
 * <p>Markers are keyed by an id you choose ({@code "solaris:my_site"}). Use the same id to
 * replace, update or remove a marker.</p>
 *
 * <h3>Example</h3>
 * <pre>{@code
 * SolarisMarkers.marker("mymod:core_fragment")
 *     .name("Core Fragment")
 *     .at(Level.OVERWORLD.location(), 128, 64, -32)
 *     .color("FFAA33")
 *     .icon("STAR")
 *     .category("Quest")
 *     .expiresAfterTicks(20 * 60 * 30)   // 30 minutes
 *     .sendToGuild(player);
 * }</pre>
 */
public final class SolarisMarkers {

    /** Upper bound for {@link Builder#expiresAfterTicks(int)} — 24 hours. */
    public static final int MAX_DURATION_TICKS = 20 * 60 * 60 * 24;

    /**
     * Only static helpers; never instantiated.
     */
    private SolarisMarkers() {}

    /**
     * Start building a marker with the given id. The id namespaces your marker so it
     * can be replaced or removed later — convention is {@code "modid:marker_name"}.
     */
    public static Builder marker(String id) {
        // Validates the id up front, so a bad key fails here rather than when the marker is sent.
        return new Builder(validKey(id));
    }

    /** Remove a previously-sent marker from one player's map. */
    public static void remove(ServerPlayer target, String id) {
        send(target, S2CMarkerPacket.remove(validKey(id)));
    }

    /** Remove a previously-sent marker from every online player's map. */
    public static void removeFromAll(MinecraftServer server, String id) {
        // The packet is built once and the same instance goes to every player.
        S2CMarkerPacket packet = S2CMarkerPacket.remove(validKey(id));
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            send(p, packet);
        }
    }

    /**
     * Clear the target player's custom markers whose id starts with {@code idPrefix}.
     * Pass a mod namespace (for example {@code "yourmod:"}) to drop a whole batch at once.
     */
    public static void clear(ServerPlayer target, String idPrefix) {
        // The prefix is not validated like a key. It is only trimmed and cut to 64 characters, and
        // null becomes an empty string.
        send(target, S2CMarkerPacket.clear(limit(idPrefix, 64)));
    }

    private static String validKey(String id) {
        // Requires a colon after at least one character. For example, "a:b" passes, while ":b" and
        // "ab" are rejected. Keys are not trimmed, so surrounding spaces count toward the
        // 64-character limit.
        if (id == null || id.length() > 64 || id.indexOf(':') <= 0) {
            throw new IllegalArgumentException("Marker keys must look like 'modid:name' and be at most 64 characters");
        }
        return id;
    }

    private static String limit(String value, int max) {
        // Null becomes an empty string, and the value is trimmed before it is cut. For example, "
        // abcdef " with max 3 gives "abc".
        String s = value == null ? "" : value.trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static void send(ServerPlayer target, S2CMarkerPacket packet) {
        // Players without Solaris are skipped, so no packet reaches a client that lacks the
        // channel.
        if (!SolarisServerUtil.hasSolaris(target)) return;
        SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }

    /** Fluent builder for a marker placed via {@link SolarisMarkers#marker(String)}. */
    public static final class Builder {

        private final String key;
        private String name = "";
        private ResourceLocation dimension;
        private int x, y, z;
        private String color = "FFFFFF";
        private String icon = "DOT";
        private String category = "Markers";
        /**
         * The default is 0. expiresAfterTicks clamps every value into 0..MAX_DURATION_TICKS, which
         * is 1,728,000 ticks (20 × 60 × 60 × 24).
         */
        private int durationTicks = 0;

        private Builder(String key) {
            this.key = key;
        }

        /** Hover label shown on the map. */
        public Builder name(String name) {
            this.name = SolarisMarkers.limit(name, 48);
            return this;
        }

        /** Where the marker sits. Required before sending. */
        public Builder at(ResourceLocation dimension, int x, int y, int z) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** RGB hex colour, for example {@code "FFAA33"}. Unparseable values fall back to white. */
        public Builder color(String hex) {
            // Accepts 6 to 8 hex digits, so an 8-digit value such as "80FFAA33" is kept. A leading
            // '#' fails the match and gives white. Locale.ROOT keeps the upper-casing independent
            // of the server locale.
            this.color = hex != null && hex.matches("[0-9A-Fa-f]{6,8}") ? hex.toUpperCase(Locale.ROOT) : "FFFFFF";
            return this;
        }

        /** Icon name, for example {@code "STAR"}; blank falls back to {@code "DOT"}. */
        public Builder icon(String icon) {
            // Trimmed and cut to 32 characters. An empty or whitespace-only icon becomes "DOT".
            this.icon = SolarisMarkers.limit(icon, 32).isEmpty() ? "DOT" : SolarisMarkers.limit(icon, 32);
            return this;
        }

        /** Category the marker is grouped under. */
        public Builder category(String category) {
            // Unlike icon, a blank category has no fallback and stays an empty string.
            this.category = SolarisMarkers.limit(category, 32);
            return this;
        }

        /** Expire after this many ticks, clamped to {@code 0..MAX_DURATION_TICKS}. */
        public Builder expiresAfterTicks(int ticks) {
            // For example, 20 * 60 * 30 = 36,000 stays as is, -5 becomes 0, and anything above
            // 1,728,000 is capped.
            this.durationTicks = Math.max(0, Math.min(ticks, MAX_DURATION_TICKS));
            return this;
        }

        private S2CMarkerPacket build() {
            // The coordinates default to 0, so dimension is the only field that shows whether at()
            // was called.
            if (dimension == null) {
                throw new IllegalStateException("Call at(dimension, x, y, z) before sending");
            }
            return S2CMarkerPacket.put(key, name, dimension.toString(), x, y, z, color, icon, category, durationTicks);
        }

        /** Send to a single player. No-op for players without Solaris. */
        public void sendTo(ServerPlayer target) {
            // build() runs before the hasSolaris check, so a missing at() throws even when the
            // target lacks Solaris.
            SolarisMarkers.send(target, build());
        }

        /** Send to several players at once. */
        public void sendTo(Collection<? extends ServerPlayer> targets) {
            // Built once before the loop, so a missing at() throws before any player receives a
            // packet.
            S2CMarkerPacket packet = build();
            for (ServerPlayer p : targets) {
                SolarisMarkers.send(p, packet);
            }
        }

        /** Send to {@code player} and their online guildmates. */
        public void sendToGuild(ServerPlayer player) {
            S2CMarkerPacket packet = build();
            // The sender is served first, then each online guildmate gets the same packet
            // instance.
            SolarisMarkers.send(player, packet);
            for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(player)) {
                SolarisMarkers.send(mate, packet);
            }
        }

        /** Send to every online player. */
        public void sendToAll(MinecraftServer server) {
            sendTo(server.m_6846_().m_11314_());
        }
    }
}
