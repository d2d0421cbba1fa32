// Stand-in (host stub) for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == Fluid.EMPTY;
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.tags.contains(tag);
    }
}
