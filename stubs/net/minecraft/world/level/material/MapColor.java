// Stand-in (host stub) for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    /** col */
    public final int f_283871_;

    public MapColor(int rgb) {
        this.f_283871_ = rgb;
    }
}
