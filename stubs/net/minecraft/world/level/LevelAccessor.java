// Stand-in (host stub) for Minecraft's LevelAccessor: a level as events hand it over.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();
}
