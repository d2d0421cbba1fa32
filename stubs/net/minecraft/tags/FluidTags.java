// Stand-in (host stub) for Minecraft's FluidTags: the fluid tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** WATER */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(new ResourceLocation("water"));

    private FluidTags() {}
}
