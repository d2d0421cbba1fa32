// Stand-in (host stub) for Minecraft's Heightmap: the heightmap kinds a level answers.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types { WORLD_SURFACE }
}
