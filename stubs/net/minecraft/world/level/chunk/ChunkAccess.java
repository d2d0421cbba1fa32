// Stand-in (host stub) for Minecraft's ChunkAccess: a chunk as events hand it over.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public interface ChunkAccess {
    /** getPos */
    ChunkPos m_7697_();
}
