// Stand-in (host stub) for Minecraft's Blocks: the few blocks a host world is built from.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = block("air", 0x000000, Fluid.EMPTY);
    /** STONE */
    public static final Block f_50069_ = block("stone", 0x707070, Fluid.EMPTY);
    /** GRASS_BLOCK */
    public static final Block f_50440_ = block("grass_block", 0x7FB238, Fluid.EMPTY);
    /** SAND */
    public static final Block f_49992_ = block("sand", 0xF7E9A3, Fluid.EMPTY);
    /** WATER */
    public static final Block f_49990_ = block("water", 0x4040FF, Fluid.WATER);
    /** OAK_LEAVES */
    public static final Block f_50050_ = new Block(new ResourceLocation("oak_leaves"), new MapColor(0x007C00), Fluid.EMPTY,
            Set.of(BlockTags.f_13035_));

    private Blocks() {}

    /**
     * Blocks made here carry no tags, though Minecraft puts stone, grass and sand in several.
     */
    private static Block block(String id, int color, Fluid fluid) {
        return new Block(new ResourceLocation(id), new MapColor(color), fluid, Set.of());
    }
}
