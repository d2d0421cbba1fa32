// Stand-in (host stub) for Minecraft's MinecraftServer: a world folder with the overworld, the nether and the
// end, the player list, the tick loop (posting Forge's tick events) and save on stop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldFolder;
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    /** Starts a server on a world folder; it becomes the current server. */
    public MinecraftServer(Path worldFolder, String levelName) {
        this.worldFolder = worldFolder;
        this.worldData = new WorldData(levelName);
        addLevel(Level.f_46428_, new DimensionType(false, -64, 384), worldFolder.resolve("data"));
        addLevel(Level.f_46429_, new DimensionType(true, 0, 256), worldFolder.resolve("DIM-1").resolve("data"));
        addLevel(Level.f_46430_, new DimensionType(false, 0, 256), worldFolder.resolve("DIM1").resolve("data"));
        // Only sets the current server; none of Forge's start events (about-to-start, starting,
        // started) is posted, unlike a real server start.
        ServerLifecycleHooks.setCurrentServer(this);
    }

    private ServerLevel addLevel(ResourceKey<Level> key, DimensionType type, Path data) {
        ServerLevel level = new ServerLevel(this, key, type, data);
        levels.put(key, level);
        return level;
    }

    /** Host setup: another dimension, such as a mod's. */
    public ServerLevel createLevel(ResourceLocation id, boolean hasCeiling) {
        return addLevel(ResourceKey.m_135785_(Registries.f_256858_, id), new DimensionType(hasCeiling, 0, 256),
                worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data"));
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** levelKeys */
    public Set<ResourceKey<Level>> m_129784_() {
        return levels.keySet();
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getWorldData */
    public WorldData m_129910_() {
        return worldData;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** Host: one server tick. */
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        // Only players are ticked, with no level or entity updates; Forge's LevelTickEvent, which
        // a real server posts for each level each tick, never fires here.
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host: stops the server: ServerStoppingEvent, every player disconnected, saved data written. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            if (player.f_8906_ != null && player.f_8906_.f_9742_.client() != null) player.f_8906_.f_9742_.client().logout();
            else playerList.leave(player);
        }
        saveAll();
        // No ServerStoppedEvent is posted, unlike Forge, which posts it once the server has
        // stopped and then clears the current server.
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Host: writes every level's dirty saved data. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }
}
