// Stand-in (host stub) for Minecraft's TagKey: names a tag of blocks, fluids or biomes.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
