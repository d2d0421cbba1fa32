// Stand-in (host stub) for Minecraft's Block: a block kind with its map colour, fluid and tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;

public class Block {
    private final ResourceLocation id;
    private final BlockState defaultState;

    public Block(ResourceLocation id, MapColor color, Fluid fluid, Set<TagKey<Block>> tags) {
        this.id = id;
        // Each block has exactly one state here, with no properties.
        this.defaultState = new BlockState(this, color, fluid, tags);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
