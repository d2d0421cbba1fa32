package net.talmetro.solaris.client.overlay;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.network.S2CClaimsPacket;

/**
 * Paints claims synced from the server. The server pushes the complete list
 * (see {@link S2CClaimsPacket}) and this just swaps the whole table, so no delta logic is
 * needed here.
 * <p>
 * Colours are baked once per update as a full chunk→ARGB map, and borders come from a
 * neighbour check.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClaimOverlay implements SolarisOverlay {
    public static final ClaimOverlay INSTANCE = new ClaimOverlay();

    private static final int DEFAULT_FILL_ALPHA = 72;
    /** Added to a cell's fill alpha when it borders a different owner - claims read as outlined boxes. */
    private static final int BORDER_BOOST = 80;

    /** {@code colors} maps packed {@link ChunkPos} longs to ARGB; 0 means no claim. */
    private record Snapshot(ResourceLocation dimension, Long2IntOpenHashMap colors) {}

    /**
     * apply builds a complete new map and publishes it with this one write. Readers never see a
     * half-baked table.
     */
    private static volatile Snapshot snapshot = null;

    private ClaimOverlay() {}

    @Override
    public Optional<Integer> colorAt(final ResourceLocation dimension, final int chunkX, final int chunkZ) {
        // Read once, so the dimension check and the lookup use the same snapshot even if apply
        // swaps it in between.
        final Snapshot s = snapshot;
        if (s == null || !s.dimension().equals(dimension)) return Optional.empty();
        final int color = s.colors().get(ChunkPos.m_45589_(chunkX, chunkZ));
        // Baked alpha is always at least 1, so 0 can only mean unclaimed.
        return color == 0 ? Optional.empty() : Optional.of(color);
    }

    /**
     * Bake the owners' chunks into colours and swap them in. Border detection only looks at
     * neighbours inside {@code <centre, radius>}.
     */
    public void apply(final ResourceLocation dimension, final int centreX, final int centreZ, final int radius,
            final List<S2CClaimsPacket.Owner> owners) {
        // The bounds are inclusive: centre 0 with radius 2 spans -2..2, which is five chunks per
        // axis. Chunks outside still get coloured; only their neighbour checks are cut off.
        final int minX = centreX - radius, maxX = centreX + radius;
        final int minZ = centreZ - radius, maxZ = centreZ + radius;

        // An empty list clears the overlay. A refresh is still requested so the old colours
        // disappear.
        if (owners.isEmpty()) {
            snapshot = null;
            SolarisAPI.requestRefresh();
            return;
        }

        // Pass 1 - who owns each chunk, and each owner's base colour.
        final Long2IntOpenHashMap ownerOf = new Long2IntOpenHashMap();
        // -1 marks unowned, so a neighbour with no claim differs from every owner index.
        ownerOf.defaultReturnValue(-1);
        final int[] rgb = new int[owners.size()];
        final int[] fillAlpha = new int[owners.size()];
        for (int i = 0; i < owners.size(); i++) {
            final S2CClaimsPacket.Owner owner = owners.get(i);
            rgb[i] = owner.argb() & 0xFFFFFF;
            final int a = owner.argb() >>> 24;
            // Alpha 0 from the server means use the default. For example, 0x00FF0000 fills as
            // 0x48FF0000, so fully transparent cannot be requested.
            fillAlpha[i] = a == 0 ? DEFAULT_FILL_ALPHA : a;
            // If two owners list the same chunk, the later owner in the list wins.
            for (final long chunk : owner.chunks()) ownerOf.put(chunk, i);
        }

        // Pass 2 - bake. Borders live wherever an in-view neighbour belongs to someone else.
        final Long2IntOpenHashMap colors = new Long2IntOpenHashMap(ownerOf.size());
        colors.defaultReturnValue(0);
        for (final Long2IntMap.Entry entry : ownerOf.long2IntEntrySet()) {
            final long key = entry.getLongKey();
            final int owner = entry.getIntValue();
            final int cx = ChunkPos.m_45592_(key), cz = ChunkPos.m_45602_(key);

            final boolean border = differs(ownerOf, owner, cx + 1, cz, minX, maxX, minZ, maxZ)
                    || differs(ownerOf, owner, cx - 1, cz, minX, maxX, minZ, maxZ)
                    || differs(ownerOf, owner, cx, cz + 1, minX, maxX, minZ, maxZ)
                    || differs(ownerOf, owner, cx, cz - 1, minX, maxX, minZ, maxZ);

            // Clamped to 255. Owner alpha 200 with a border gives 280, which becomes 255; the
            // default 72 with a border gives 152.
            final int alpha = Math.min(0xFF, fillAlpha[owner] + (border ? BORDER_BOOST : 0));
            colors.put(key, (alpha << 24) | rgb[owner]);
        }

        snapshot = new Snapshot(dimension, colors);
        SolarisAPI.requestRefresh();
    }

    private static boolean differs(final Long2IntOpenHashMap ownerOf, final int owner,
            final int cx, final int cz, final int minX, final int maxX, final int minZ, final int maxZ) {
        // Out-of-range neighbours say "no border", so no edge is drawn at the edge of the range.
        if (cx < minX || cx > maxX || cz < minZ || cz > maxZ) return false;
        return ownerOf.get(ChunkPos.m_45589_(cx, cz)) != owner;
    }

    @SubscribeEvent
    public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        // The snapshot is cleared on logout, so a later session shows no claims until the server
        // sends its list.
        snapshot = null;
    }
}
