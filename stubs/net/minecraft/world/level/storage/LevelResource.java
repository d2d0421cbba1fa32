// Stand-in (host stub) for Minecraft's LevelResource: a path inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
