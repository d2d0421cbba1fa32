package net.talmetro.solaris.client.color;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk of one dimension, the key of every client map store and cache. */
public record ChunkKey(ResourceLocation dimension, int x, int z) {

    public static ChunkKey of(Level level, ChunkPos pos) {
        return new ChunkKey(level.m_46472_().m_135782_(), pos.f_45578_, pos.f_45579_);
    }
}
