/*
 * Works only through a MapProjection: it inverts the projection to find the world rectangle in
 * view, covers it with the dimension's backdrop or a flat fill, then walks every chunk overlapping
 * it and paints its cached tile block by block. Over that come the given layers in list order,
 * visible waypoints of this dimension plus transient markers, other players, the local player and
 * last the pings, each group over the earlier ones. It keeps no state of its own; every call reads
 * the tile cache, trackers and config afresh.
 */
package net.talmetro.solaris.client.map;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.ping.PingMarker;
import net.talmetro.solaris.client.ping.PingTracker;
import net.talmetro.solaris.client.player.RemotePlayerTracker;
import net.talmetro.solaris.client.render.MapLayer;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.MapTileCache;
import net.talmetro.solaris.client.render.SmoothShapes;
import net.talmetro.solaris.client.render.UnexploredBackdrop;
import net.talmetro.solaris.client.render.UnexploredBackdrops;
import net.talmetro.solaris.client.waypoint.TransientMarkers;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * Draws a map view into a screen rectangle: the backdrop where nothing is explored, the explored chunk
 * tiles, the chunk grid, the layers, waypoints and markers, players and pings. Shared by the chunk map and
 * the minimap; the caller clips to the rectangle.
 */
public final class MapRenderer {

    private MapRenderer() {}

    public static void render(GuiGraphics g, ResourceLocation dimension, MapProjection p, int left, int top,
            int right, int bottom, List<MapLayer> layers, boolean showWaypoints, float partialTick) {
        // The projection is linear, so world = (screen - screenX(0)) / zoom.
        double zoom = p.zoom();
        // For example zoom 2 with world x=0 at screen 300 and left 8 gives minX = (8-300)/2 =
        // -146.
        double minX = (left - p.screenX(0)) / zoom, maxX = (right - p.screenX(0)) / zoom;
        double minZ = (top - p.screenY(0)) / zoom, maxZ = (bottom - p.screenY(0)) / zoom;

        UnexploredBackdrop backdrop = UnexploredBackdrops.get(dimension);
        if (backdrop != null) {
            // The backdrop gets the rectangle's size and the world point at its centre.
            backdrop.render(g, left, top, right - left, bottom - top, (minX + maxX) / 2, (minZ + maxZ) / 2, partialTick);
        } else {
            g.m_280509_(left, top, right, bottom, SolarisThemeUtils.C_BG);
        }

        // Below one pixel per block, every step-th block of a row stands for the blocks it covers.
        int step = Math.max(1, (int) Math.floor(1 / zoom));
        boolean grid = SolarisConfig.SHOW_CHUNK_GRID.get();
        // Inclusive chunk range; floorDiv rounds negative coordinates down, so x -1 belongs to
        // chunk -1.
        for (int cx = Math.floorDiv((int) Math.floor(minX), 16); cx <= Math.floorDiv((int) Math.ceil(maxX), 16); cx++) {
            for (int cz = Math.floorDiv((int) Math.floor(minZ), 16); cz <= Math.floorDiv((int) Math.ceil(maxZ), 16); cz++) {
                int[] tile = MapTileCache.tile(new ChunkKey(dimension, cx, cz));
                // Chunks with no tile are skipped and leave the backdrop showing.
                if (tile == null) continue;
                for (int z = 0; z < 16; z += step) {
                    // Both edges are floored from the projection, so neighbouring rows and columns
                    // share an edge with no gap or overlap at fractional zooms.
                    int y1 = (int) Math.floor(p.screenY(cz * 16 + z)), y2 = (int) Math.floor(p.screenY(cz * 16 + z + step));
                    for (int x = 0; x < 16; x += step) {
                        int color = tile[z * 16 + x];
                        // Colour 0 is left undrawn, so the backdrop shows through there.
                        if (color == 0) continue;
                        g.m_280509_((int) Math.floor(p.screenX(cx * 16 + x)), y1, (int) Math.floor(p.screenX(cx * 16 + x + step)), y2, color);
                    }
                }
                if (grid) {
                    // The outline is one pixel wider than the chunk so the outlines of
                    // neighbouring chunks meet.
                    g.m_280637_((int) p.screenX(cx * 16), (int) p.screenY(cz * 16), (int) (16 * zoom) + 1, (int) (16 * zoom) + 1, 0x40000000);
                }
            }
        }

        // Layers draw after the tiles and grid but beneath waypoints, players and pings.
        for (MapLayer layer : layers) layer.render(g, dimension, p, partialTick);

        if (showWaypoints) {
            List<Waypoint> markers = new ArrayList<>();
            for (Waypoint w : WaypointManager.getAll()) {
                // A waypoint shows only when marked visible and its dimension string equals this
                // dimension's id.
                if (w.visible && dimension.toString().equals(w.dimension)) markers.add(w);
            }
            markers.addAll(TransientMarkers.collect(dimension));
            // Scale 1.5 gives 3*1.5 = 4.5, which rounds to radius 5.
            int radius = (int) Math.round(3 * SolarisConfig.WAYPOINT_ICON_SCALE.get());
            for (Waypoint w : markers) {
                // Adding 0.5 puts the marker in the middle of its block.
                int sx = (int) p.screenX(w.x + 0.5), sy = (int) p.screenY(w.z + 0.5);
                // A circle one pixel larger is drawn first, so the colour sits inside a dark rim.
                SmoothShapes.drawCircle(g, sx, sy, radius + 1, 0xCC000000);
                SmoothShapes.drawCircle(g, sx, sy, radius, color(w.color));
            }
        }

        Minecraft mc = Minecraft.m_91087_();
        for (RemotePlayerTracker.MapPlayer player : RemotePlayerTracker.collect(mc)) {
            drawPlayer(g, (int) p.screenX(player.x()), (int) p.screenY(player.z()), 0xFFFFFFFF);
        }
        // The tracker leaves the local player out; they are drawn on top, in the accent colour.
        drawPlayer(g, (int) p.screenX(mc.f_91074_.m_20185_()), (int) p.screenY(mc.f_91074_.m_20189_()), SolarisThemeUtils.C_ACCENT);
        for (PingTracker.Ping ping : PingTracker.collect(mc)) {
            // Pings are drawn last, on top of players and waypoints.
            PingMarker.draw(g, (int) p.screenX(ping.x() + 0.5), (int) p.screenY(ping.z() + 0.5), 6, ping);
        }
    }

    private static void drawPlayer(GuiGraphics g, int sx, int sy, int argb) {
        SmoothShapes.drawCircle(g, sx, sy, 4, 0xFF000000);
        SmoothShapes.drawCircle(g, sx, sy, 3, argb);
    }

    /** A waypoint's hex colour (RGB or ARGB) as opaque ARGB; white when it doesn't parse. */
    private static int color(String hex) {
        try {
            int value = Integer.parseUnsignedInt(hex, 16);
            // Six or fewer digits are RGB and get full alpha: FF8800 becomes 0xFFFF8800, while
            // eight digits such as 80FF8800 keep their own alpha; text that fails to parse, null
            // included, gives white.
            return hex.length() > 6 ? value : 0xFF000000 | value;
        } catch (RuntimeException e) {
            return 0xFFFFFFFF;
        }
    }
}
