// Stand-in (host stub) for Minecraft's BlockState: a block as placed, with the queries the mod makes.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    private final Block block;
    private final MapColor color;
    private final FluidState fluid;
    private final Set<TagKey<Block>> tags;

    public BlockState(Block block, MapColor color, Fluid fluid, Set<TagKey<Block>> tags) {
        this.block = block;
        this.color = color;
        this.fluid = new FluidState(fluid);
        this.tags = tags;
    }

    /** isAir */
    public boolean m_60795_() {
        // Only AIR counts as air here, unlike Minecraft, where cave air and void air do too.
        return block == Blocks.f_50016_;
    }

    /** getMapColor */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return color;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluid;
    }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
