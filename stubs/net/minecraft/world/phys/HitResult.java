// Stand-in (host stub) for Minecraft's HitResult: what a look ray hit.
package net.minecraft.world.phys;

public class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final Vec3 location;
    private final Type type;

    public HitResult(Vec3 location, Type type) {
        this.location = location;
        this.type = type;
    }

    /** getType */
    public Type m_6662_() {
        return type;
    }

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }
}
