// Stand-in (host stub) for Waystones' IWaystone: one waystone.
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IWaystone {
    UUID getWaystoneUid();

    String getName();

    ResourceKey<Level> getDimension();

    BlockPos getPos();

    boolean isGlobal();

    boolean isValid();
}
