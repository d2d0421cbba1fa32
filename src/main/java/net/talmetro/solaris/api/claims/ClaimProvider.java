package net.talmetro.solaris.api.claims;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A source of area claims for Solaris maps.
 */
@FunctionalInterface
public interface ClaimProvider {

    /**
     * Emit claims within the requested window.
     *
     * @param player    the viewing player
     * @param dimension dimension being drawn on the map
     * @param minChunkX lower chunk X bound
     * @param minChunkZ lower chunk Z bound
     * @param maxChunkX upper chunk X bound
     * @param maxChunkZ upper chunk Z bound
     * @param sink      callback taking {@code (chunkX, chunkZ, owner, color)}
     */
    void collect(ServerPlayer player, ResourceLocation dimension, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ, ClaimSink sink);
}
