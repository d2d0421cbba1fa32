/*
 * Tests public helpers that other code relies on: cave-mode dimension lists, waypoint ground
 * height, a modulo that is never negative, the size limit of the chunk caches, and the ordering
 * and duplicate rules of the layer, page and claim-provider registries. Tests that need a world
 * call SolarisHost.load, which loads the mods once per JVM. They then build a fresh server whose
 * overworld has grass at y 64 over chunks -2..2. The remaining tests call the helpers directly
 * with no world.
 */
package net.talmetro.solaris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.talmetro.solaris.api.SolarisClaimsAPI;
import net.talmetro.solaris.api.claims.ClaimProvider;
import net.talmetro.solaris.client.DimensionModes;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.color.ChunkLightCache;
import net.talmetro.solaris.client.color.ChunkWaterDepthCache;
import net.talmetro.solaris.client.color.ChunkWaterOceanCache;
import net.talmetro.solaris.client.render.MapLayer;
import net.talmetro.solaris.client.render.MapLayers;
import net.talmetro.solaris.client.render.MapPage;
import net.talmetro.solaris.client.render.MapPages;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.TextureAddressing;
import net.talmetro.solaris.client.waypoint.WaypointPlacement;
import net.talmetro.solaris.config.SolarisConfig;

import org.junit.jupiter.api.Test;

/** The rules of the public helpers other mods and the map lean on. */
class PublicHelpersTest {

    @Test
    void caveDimensionFollowsSurfaceListThenCaveListThenCeiling() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        ServerLevel overworld = server.m_129783_();
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        ServerLevel caverns = server.createLevel(new ResourceLocation("deepmod", "caverns"), false);
        ServerLevel other = server.createLevel(new ResourceLocation("deepmodx", "caverns"), false);
        // With neither list configured, the overworld is not a cave dimension and the nether is,
        // which is the ceiling fallback that the test name puts last.
        assertFalse(DimensionModes.isCaveDimension(overworld));
        assertTrue(DimensionModes.isCaveDimension(nether));

        SolarisConfig.CAVE_MODE_DIMENSIONS.set(List.of("deepmod:*", "minecraft:the_nether"));
        // The surface entry has extra spaces and different letter case, yet it still beats the
        // cave list's exact nether entry. So names are trimmed and compared without regard to
        // case, and the surface list is checked first.
        SolarisConfig.SURFACE_MODE_DIMENSIONS.set(List.of(" Minecraft:The_Nether "));
        // deepmod:* matches any path in the deepmod namespace but not deepmodx, so the wildcard
        // covers the whole path and never a longer namespace.
        assertTrue(DimensionModes.isCaveDimension(caverns));
        assertFalse(DimensionModes.isCaveDimension(other));
        assertFalse(DimensionModes.isCaveDimension(nether));
        assertFalse(DimensionModes.isCaveDimension(overworld));
    }

    @Test
    void groundYUsesHeightmapWithoutCeilingAndScansFromHintUnderOne() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        // Without a ceiling the heightmap gives 64, the grass top, and ignores the hint of 200.
        assertEquals(64, WaypointPlacement.groundY(server.m_129783_(), 5, 5, 200));
        assertEquals(77, WaypointPlacement.groundY(server.m_129783_(), 500, 5, 77)); // chunk not loaded

        ServerLevel cavern = server.createLevel(new ResourceLocation("deepmod", "cavern"), true);
        cavern.fillChunk(0, 0, 64, Blocks.f_50069_.m_49966_()); // floor 61..64
        cavern.fillChunk(0, 0, 100, Blocks.f_50069_.m_49966_()); // roof 97..100
        // Both hints end at 64, the top stone block of the floor, so groundY reports the highest
        // solid y and not the first air above it.
        assertEquals(64, WaypointPlacement.groundY(cavern, 5, 5, 62)); // climbs out of the floor
        assertEquals(64, WaypointPlacement.groundY(cavern, 5, 5, 90)); // drops through the air
        assertEquals(77, WaypointPlacement.groundY(cavern, 500, 5, 77)); // chunk not loaded
    }

    /**
     * Worked cases: -3 gives 13, where Java's % would give -3. -32 is an exact multiple and gives
     * 0. 35 gives 3 as usual. The float overload maps -0.5 to 15.5.
     */
    @Test
    void properModIsNeverNegative() {
        assertEquals(13, TextureAddressing.properMod(-3, 16));
        assertEquals(0, TextureAddressing.properMod(-32, 16));
        assertEquals(3, TextureAddressing.properMod(35, 16));
        assertEquals(15.5f, TextureAddressing.properMod(-0.5f, 16));
    }

    @Test
    void chunkCachesDropTheLeastRecentlyUsedBeyondTheLimit() {
        SolarisHost.load("guilds");
        // The limit is set before any cache is filled, and the same check then runs on all three
        // caches, each with its own value arrays.
        SolarisConfig.MAX_CACHED_CHUNKS.set(64);
        leastRecentlyUsedGoes(k -> ChunkLightCache.put(k, new boolean[256]), ChunkLightCache::get);
        leastRecentlyUsedGoes(k -> ChunkWaterDepthCache.put(k, new int[256]), ChunkWaterDepthCache::get);
        leastRecentlyUsedGoes(k -> ChunkWaterOceanCache.put(k, new boolean[256]), ChunkWaterOceanCache::get);
    }

    /**
     * Fills exactly 64 keys and reads key 0 so it becomes the most recently used, then adds a 65th
     * key. Eviction must then remove key 1, now the oldest untouched key, while key 0 survives
     * despite being inserted first.
     */
    private static void leastRecentlyUsedGoes(Consumer<ChunkKey> put, Function<ChunkKey, Object> get) {
        ResourceLocation dim = new ResourceLocation("minecraft:overworld");
        for (int x = 0; x < 64; x++) put.accept(new ChunkKey(dim, x, 0));
        assertNotNull(get.apply(new ChunkKey(dim, 0, 0)));
        put.accept(new ChunkKey(dim, 64, 0));
        assertNotNull(get.apply(new ChunkKey(dim, 0, 0)));
        assertNull(get.apply(new ChunkKey(dim, 1, 0)));
        assertNotNull(get.apply(new ChunkKey(dim, 64, 0)));
    }

    @Test
    void registriesKeepOneEntryEachAndOfferOnlyAvailablePages() {
        MapLayer a = (g, d, p, t) -> {}, b = (g, d, p, t) -> {}, mini = (g, d, p, t) -> {};
        MapLayers.register(a);
        MapLayers.register(b);
        MapLayers.register(a);
        MapLayers.registerMinimap(mini);
        // Registering a a second time moves it behind b instead of keeping its first place, so the
        // expected order is b, a. The minimap list is kept apart from all().
        assertEquals(List.of(b, a), MapLayers.all());
        assertEquals(List.of(mini), MapLayers.minimap());

        MapPage shown = page(true), hidden = page(false);
        MapPages.register(shown);
        MapPages.register(shown);
        MapPages.register(hidden);
        // Registering shown twice keeps a single copy, and available() keeps only pages whose own
        // available() returns true.
        assertEquals(List.of(shown, hidden), MapPages.all());
        assertEquals(List.of(shown), MapPages.available());

        ClaimProvider first = (pl, d, x0, z0, x1, z1, sink) -> {}, second = (pl, d, x0, z0, x1, z1, sink) -> {};
        SolarisClaimsAPI.registerProvider("claims:test", first);
        SolarisClaimsAPI.registerProvider("claims:test", second);
        // A second provider under the same id replaces the first rather than being added beside
        // it.
        assertEquals(List.of(second), List.copyOf(SolarisClaimsAPI.providers()));
    }

    /**
     * Both pages built here share one id, yet both stay in all(). This shows MapPages tells pages
     * apart by instance, not by id.
     */
    private static MapPage page(boolean available) {
        return new MapPage() {
            @Override public ResourceLocation id() { return new ResourceLocation("solaris_test", "page"); }
            @Override public Component title() { return Component.m_237113_("Page"); }
            @Override public boolean available() { return available; }
            @Override public double width() { return 1; }
            @Override public double height() { return 1; }
            @Override public void render(GuiGraphics g, int x, int y, int w, int h,
                    MapProjection p, float pt) {}
        };
    }
}
