package net.talmetro.solaris.client.waypoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.color.PersistentChunkStore;
import net.talmetro.solaris.util.FileReplace;

/**
 * The client's waypoints for the current world or server, kept in {@code waypoints.json} in that
 * world's Solaris folder. The file is read the first time the list is used in a world and written on
 * {@link #save()} and at logout.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WaypointManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    /** The file the list was read from; a different world means a different file. */
    private static Path loadedFrom = null;

    private WaypointManager() {}

    private static List<Waypoint> list() {
        Path file = PersistentChunkStore.worldFolder().resolve("waypoints.json");
        if (!file.equals(loadedFrom)) {
            WAYPOINTS.clear();
            loadedFrom = file;
            if (Files.isRegularFile(file)) {
                try {
                    Waypoint[] saved = GSON.fromJson(Files.readString(file), Waypoint[].class);
                    if (saved != null) WAYPOINTS.addAll(Arrays.asList(saved));
                } catch (IOException | RuntimeException e) {
                    PhoenixSolaris.LOGGER.warn("[Solaris] Could not read waypoints from {}", file, e);
                }
            }
        }
        return WAYPOINTS;
    }

    /** The waypoints of the current world, read-only. */
    public static List<Waypoint> getAll() {
        return Collections.unmodifiableList(list());
    }

    public static void add(Waypoint waypoint) {
        list().add(waypoint);
    }

    /** Removes every waypoint with this id; a null id removes nothing. */
    public static void remove(String id) {
        if (id != null) list().removeIf(w -> id.equals(w.id));
    }

    public static void save() {
        List<Waypoint> waypoints = list();
        Path temp = loadedFrom.resolveSibling(loadedFrom.getFileName() + ".tmp");
        try {
            Files.createDirectories(loadedFrom.getParent());
            Files.writeString(temp, GSON.toJson(waypoints));
            FileReplace.replace(temp, loadedFrom);
        } catch (IOException e) {
            PhoenixSolaris.LOGGER.warn("[Solaris] Could not save waypoints to {}", loadedFrom, e);
        }
    }

    /** Whether the server lets the player place waypoints in a dimension. */
    public static boolean canPlace(ResourceLocation dimension) {
        return SolarisAPI.getFeatureState("waypoints", dimension).atLeast(SolarisFeatureState.ENABLED);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (loadedFrom != null) save();
        WAYPOINTS.clear();
        loadedFrom = null;
    }
}
