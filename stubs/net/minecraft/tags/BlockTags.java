// Stand-in (host stub) for Minecraft's BlockTags: the block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("leaves"));

    private BlockTags() {}
}
