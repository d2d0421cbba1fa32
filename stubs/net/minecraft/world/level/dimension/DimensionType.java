// Stand-in (host stub) for Minecraft's DimensionType record: ceiling flag and build height of a dimension.
package net.minecraft.world.level.dimension;

/**
 * @param f_63856_ hasCeiling
 */
public record DimensionType(boolean f_63856_, int minY, int height) {
}
