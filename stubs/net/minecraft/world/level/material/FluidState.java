// Stand-in (host stub) for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.tags.contains(tag);
    }
}
