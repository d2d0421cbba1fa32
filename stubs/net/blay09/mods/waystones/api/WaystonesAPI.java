// Stand-in (host stub) for Waystones' WaystonesAPI: the waystones of the world and those each player activated.
package net.blay09.mods.waystones.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class WaystonesAPI {
    /** Host setup: a placed waystone; {@code valid} goes false when it is broken. */
    public record Waystone(UUID getWaystoneUid, String getName, ResourceKey<Level> getDimension, BlockPos getPos,
            boolean isGlobal, boolean isValid) implements IWaystone {}

    private static final Map<UUID, IWaystone> ALL = new HashMap<>();
    private static final Map<UUID, List<UUID>> ACTIVATED = new HashMap<>();

    private WaystonesAPI() {}

    public static List<IWaystone> getActivatedWaystones(Player player) {
        List<IWaystone> out = new ArrayList<>();
        for (UUID id : ACTIVATED.getOrDefault(player.m_20148_(), List.of())) {
            if (ALL.containsKey(id)) out.add(ALL.get(id));
        }
        return out;
    }

    public static Stream<IWaystone> getAllWaystones(MinecraftServer server) {
        return new ArrayList<>(ALL.values()).stream();
    }

    /** Host setup: places (or replaces) a waystone. */
    public static void place(IWaystone waystone) {
        ALL.put(waystone.getWaystoneUid(), waystone);
    }

    /** Host setup: removes a waystone. */
    public static void remove(UUID id) {
        ALL.remove(id);
    }

    /** Host setup: a player activates a waystone. */
    public static void activate(Player player, UUID id) {
        ACTIVATED.computeIfAbsent(player.m_20148_(), p -> new ArrayList<>()).add(id);
    }
}
