// Stand-in (host stub) for Minecraft's Biome: only its water colour; tags live on its holder.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;

public class Biome {
    private final int waterColor;

    public Biome(int waterColor) {
        this.waterColor = waterColor;
    }

    /** getWaterColor */
    public int m_47560_() {
        return waterColor;
    }

    /** Host setup: a biome holder, tagged as ocean or not. */
    public static Holder<Biome> holder(int waterColor, boolean ocean) {
        return new Holder.Direct<>(new Biome(waterColor), ocean ? Set.of(BiomeTags.f_207603_) : Set.of());
    }
}
