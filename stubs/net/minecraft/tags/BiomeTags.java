// Stand-in (host stub) for Minecraft's BiomeTags: the biome tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207603_ = new TagKey<>(new ResourceLocation("is_ocean"));

    private BiomeTags() {}
}
