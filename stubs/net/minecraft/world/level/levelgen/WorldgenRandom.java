// Stand-in (host stub) for Minecraft's WorldgenRandom: only the target named by the mod's mixin.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom extends java.util.Random {
}
