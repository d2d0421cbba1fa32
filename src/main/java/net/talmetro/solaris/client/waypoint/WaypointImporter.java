/*
 * Collects waypoints saved by JourneyMap and Xaero's Minimap for the world now being played and
 * adds any that are not already present to WaypointManager. importForCurrentWorld first builds a
 * set of candidate folder names from the client's server data or local world, then each reader
 * finds a matching world folder with findChild and parses its files into Waypoint objects.
 * JourneyMap entries are read before Xaero's, and each one is checked against
 * WaypointManager.getAll() before being added. Read, parse and I/O failures are swallowed, so a
 * bad file or line only shrinks the result.
 */
package net.talmetro.solaris.client.waypoint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Pulls waypoints out of JourneyMap and Xaero's Minimap for the <em>current</em> world and adds them to
 * {@link WaypointManager}. Only folders matching the live world/server (resolved from the running client)
 * are considered.
 *
 * <p>JourneyMap waypoints are read from the JSON files under
 * {@code journeymap/data/<mp|sp>/<worldOrServer>/waypoints/}; Xaero's are read line by line from the
 * waypoint text files under {@code xaero/minimap/<world>/dim%<id>/}.
 */
public final class WaypointImporter {

    private static final String JM_CATEGORY = "JourneyMap";
    private static final String XAERO_CATEGORY = "Xaero's Minimap";
    private static final String DEATH_CATEGORY = "Deaths";

    /**
     * Indexed by a Xaero line's colour field after wrapping it with floorMod, so any integer picks
     * one of these sixteen entries.
     */
    private static final int[] XAERO_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private WaypointImporter() {}

    /**
     * Counts of waypoints actually added per source, plus how many were skipped as duplicates;
     * total() leaves the duplicates out.
     */
    public record Result(int journeyMap, int xaero, int duplicates) {
        public int total() {
            return journeyMap + xaero;
        }
    }

    public static Result importForCurrentWorld() {
        Minecraft mc = Minecraft.m_91087_();
        Path gameDir = mc.f_91069_.toPath();
        Set<String> worldNames = currentWorldNames(mc);

        List<Waypoint> found = new ArrayList<>();
        found.addAll(readJourneyMap(gameDir, mc, worldNames));
        found.addAll(readXaero(gameDir, mc, worldNames));

        // A waypoint is counted as JourneyMap when its category starts with JM_CATEGORY, which
        // also covers the "JourneyMap Deaths" category; every other added waypoint came from the
        // Xaero reader.
        int jm = 0, xaero = 0, dupes = 0;
        for (Waypoint w : found) {
            if (isDuplicate(w)) {
                dupes++;
                continue;
            }
            WaypointManager.add(w);
            if (w.category.startsWith(JM_CATEGORY)) jm++;
            else xaero++;
        }
        return new Result(jm, xaero, dupes);
    }

    /**
     * Builds a one-line summary for the player, for example Result(3, 2, 1) gives "Imported 5
     * waypoint(s) (JourneyMap: 3, Xaero's: 2), skipped 1 already present", and Result(0, 0, 4)
     * gives "Imported 0 waypoint(s), skipped 4 already present".
     */
    public static String describe(Result result) {
        if (result.total() == 0 && result.duplicates() == 0) {
            return "No JourneyMap or Xaero's waypoints found for this world.";
        }
        StringBuilder sb = new StringBuilder("Imported ").append(result.total()).append(" waypoint(s)");
        if (result.total() > 0) {
            sb.append(" (JourneyMap: ").append(result.journeyMap())
                    .append(", Xaero's: ").append(result.xaero()).append(")");
        }
        if (result.duplicates() > 0) {
            sb.append(", skipped ").append(result.duplicates()).append(" already present");
        }
        return sb.toString();
    }

    /**
     * Matches on exact x, y, z, dimension and name only, so a copy with a different colour,
     * category or visibility still counts as a duplicate. Each candidate scans the whole current
     * list.
     */
    private static boolean isDuplicate(Waypoint candidate) {
        for (Waypoint existing : WaypointManager.getAll()) {
            if (existing.x == candidate.x && existing.y == candidate.y && existing.z == candidate.z
                    && existing.dimension.equals(candidate.dimension) && existing.name.equals(candidate.name)) {
                return true;
            }
        }
        return false;
    }

    // ---- current-world name resolution -------------------------------------

    /** Every name form a mod could have used as its world folder for the live session. */
    private static Set<String> currentWorldNames(Minecraft mc) {
        // Insertion order is kept, but findChild returns on the first matching folder in listing
        // order, so the order of names here does not pick between several matching folders.
        Set<String> names = new LinkedHashSet<>();
        ServerData server = mc.m_91089_();
        if (server != null) {
            addNameVariants(names, server.f_105363_);            // ip:port / LAN address
            int colon = server.f_105363_.indexOf(':');
            // Adds the host without its port, e.g. "host:25565" also yields "host".
            if (colon > 0) addNameVariants(names, server.f_105363_.substring(0, colon)); // bare ip
            addNameVariants(names, server.f_105362_);            // server list name
        } else if (mc.m_91092_() != null) {
            Path root = mc.m_91092_().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
            if (root.getFileName() != null) addNameVariants(names, root.getFileName().toString());
            addNameVariants(names, mc.m_91092_().m_129910_().m_5462_()); // display name fallback
        }
        return names;
    }

    /** Adds the raw name plus its sanitized variants. */
    private static void addNameVariants(Set<String> names, String raw) {
        if (raw == null || raw.isBlank()) return;
        names.add(raw);
        // Any character outside letters, digits, dot, underscore, space and hyphen becomes an
        // underscore, e.g. "host:25565" becomes "host_25565". The next line often produces the
        // same string, and the set drops the repeat.
        names.add(raw.replaceAll("[^a-zA-Z0-9._ -]", "_"));
        names.add(raw.replace(':', '_'));
        names.add(raw.replace(':', '\u00a7'));
    }

    /** First child of {@code parent} whose (prefix-stripped) name matches a candidate, or null. */
    private static Path findChild(Path parent, Set<String> candidates, String requiredPrefix) {
        // With a prefix such as "Multiplayer_", a folder "Multiplayer_Host_25565" is stripped to
        // "Host_25565" and matches the candidate "host_25565" because the comparison ignores case.
        // Non-directories and an unreadable parent yield null.
        if (!Files.isDirectory(parent)) return null;
        try (Stream<Path> children = Files.list(parent)) {
            for (Iterator<Path> it = children.iterator(); it.hasNext(); ) {
                Path child = it.next();
                if (!Files.isDirectory(child)) continue;
                String name = child.getFileName().toString();
                if (!requiredPrefix.isEmpty()) {
                    if (!name.startsWith(requiredPrefix)) continue;
                    name = name.substring(requiredPrefix.length());
                }
                for (String candidate : candidates) {
                    if (name.equalsIgnoreCase(candidate)) return child;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    // ---- JourneyMap ---------------------------------------------------------

    private static List<Waypoint> readJourneyMap(Path gameDir, Minecraft mc, Set<String> worldNames) {
        List<Waypoint> out = new ArrayList<>();
        // JourneyMap keeps multiplayer and singleplayer worlds under separate "mp" and "sp"
        // folders, so the side is chosen from whether the client has server data.
        String side = mc.m_91089_() != null ? "mp" : "sp";
        Path worldDir = findChild(gameDir.resolve("journeymap").resolve("data").resolve(side), worldNames, "");
        if (worldDir == null) return out;

        Path waypointDir = worldDir.resolve("waypoints");
        if (!Files.isDirectory(waypointDir)) return out;

        try (Stream<Path> files = Files.list(waypointDir)) {
            for (Iterator<Path> it = files.iterator(); it.hasNext(); ) {
                Path file = it.next();
                if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json")) continue;
                // Each file is parsed in its own try, so one malformed file, or one missing a
                // required field, is skipped without stopping the others.
                try {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    out.addAll(parseJourneyMap(json));
                } catch (Exception ignored) {
                }
            }
        } catch (IOException ignored) {
        }
        return out;
    }

    private static List<Waypoint> parseJourneyMap(JsonObject json) {
        List<Waypoint> out = new ArrayList<>();
        // name, x, y and z are required; a missing one throws and the whole file is dropped by the
        // caller. Missing colour channels default to 255 and a missing "enable" means visible.
        String name = json.get("name").getAsString();
        int x = json.get("x").getAsInt();
        int y = json.get("y").getAsInt();
        int z = json.get("z").getAsInt();
        int r = json.has("r") ? json.get("r").getAsInt() : 255;
        int g = json.has("g") ? json.get("g").getAsInt() : 255;
        int b = json.has("b") ? json.get("b").getAsInt() : 255;
        boolean enabled = !json.has("enable") || json.get("enable").getAsBoolean();
        boolean death = json.has("type") && "Death".equalsIgnoreCase(json.get("type").getAsString());
        // Masking keeps each channel to two hex digits, e.g. r=255, g=128, b=0 gives "FF8000".
        String color = String.format("%02X%02X%02X", r & 0xFF, g & 0xFF, b & 0xFF);

        JsonArray dims = json.has("dimensions") && json.get("dimensions").isJsonArray()
                ? json.getAsJsonArray("dimensions") : new JsonArray();
        // A waypoint with no usable dimensions array is placed in the overworld. Otherwise one
        // Waypoint is made per listed dimension, so three entries give three waypoints.
        if (dims.isEmpty()) dims.add("minecraft:overworld");

        for (JsonElement dim : dims) {
            ResourceLocation dimension = parseJmDimension(dim);
            if (dimension == null) continue;
            Waypoint w = new Waypoint(name, dimension, x, y, z, color);
            w.visible = enabled;
            w.category = death ? JM_CATEGORY + " " + DEATH_CATEGORY : JM_CATEGORY;
            out.add(w);
        }
        return out;
    }

    private static ResourceLocation parseJmDimension(JsonElement dim) {
        try {
            // getAsJsonPrimitive throws for objects or arrays, and an invalid id string throws in
            // the ResourceLocation constructor; both end as null, so that dimension is skipped.
            if (dim.getAsJsonPrimitive().isNumber()) {
                return legacyDimension(dim.getAsInt());
            }
            return new ResourceLocation(dim.getAsString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Numeric ids map -1 to the nether and 1 to the end; every other number falls back to the
     * overworld.
     */
    private static ResourceLocation legacyDimension(int id) {
        return switch (id) {
            case -1 -> new ResourceLocation("minecraft:the_nether");
            case 1 -> new ResourceLocation("minecraft:the_end");
            default -> new ResourceLocation("minecraft:overworld");
        };
    }

    // ---- Xaero's Minimap ----------------------------------------------------

    private static List<Waypoint> readXaero(Path gameDir, Minecraft mc, Set<String> worldNames) {
        List<Waypoint> out = new ArrayList<>();
        String prefix = mc.m_91089_() != null ? "Multiplayer_" : "Singleplayer_";
        Path minimapRoot = gameDir.resolve("xaero").resolve("minimap");

        // Folders carrying the side prefix are tried first; an unprefixed folder whose whole name
        // matches is the fallback.
        Path worldDir = findChild(minimapRoot, worldNames, prefix);
        if (worldDir == null) worldDir = findChild(minimapRoot, worldNames, "");
        if (worldDir == null) return out;

        try (Stream<Path> dimDirs = Files.list(worldDir)) {
            for (Iterator<Path> it = dimDirs.iterator(); it.hasNext(); ) {
                Path dimDir = it.next();
                String dimName = dimDir.getFileName().toString();
                if (!Files.isDirectory(dimDir) || !dimName.startsWith("dim%")) continue;
                ResourceLocation dimension = parseXaeroDimension(dimName.substring("dim%".length()));
                if (dimension == null) continue;
                readXaeroDimension(dimDir, dimension, out);
            }
        } catch (IOException ignored) {
        }
        return out;
    }

    private static void readXaeroDimension(Path dimDir, ResourceLocation dimension, List<Waypoint> out) {
        // An I/O error on any file ends the scan of this dimension folder, but waypoints already
        // added to out are kept.
        try (Stream<Path> files = Files.list(dimDir)) {
            for (Iterator<Path> it = files.iterator(); it.hasNext(); ) {
                Path file = it.next();
                String fileName = file.getFileName().toString();
                boolean legacyName = fileName.startsWith("mw$") && fileName.endsWith(".txt");
                if (!legacyName && !fileName.equals("waypoints.txt")) continue;
                for (String line : Files.readAllLines(file)) {
                    Waypoint w = parseXaeroLine(line, dimension);
                    if (w != null) out.add(w);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static Waypoint parseXaeroLine(String line, ResourceLocation dimension) {
        if (!line.startsWith("waypoint:")) return null;
        // The -1 limit keeps trailing empty fields, so a line ending in colons still reaches the
        // nine-field minimum. Fields 1 and 3 to 8 are used.
        String[] parts = line.split(":", -1);
        if (parts.length < 9) return null;
        try {
            String name = parts[1].replace("\u00a7\u00a7", ":"); // Xaero's escapes colons in names
            int x = Integer.parseInt(parts[3]);
            // A "~" height becomes 64.
            int y = "~".equals(parts[4]) ? 64 : Integer.parseInt(parts[4]);
            int z = Integer.parseInt(parts[5]);
            // floorMod keeps the index non-negative, e.g. -1 becomes 15 and 17 becomes 1.
            int colorIndex = Math.floorMod(Integer.parseInt(parts[6]), XAERO_COLORS.length);
            // parseBoolean is true only for "true" in any case; any other text leaves the waypoint
            // visible.
            boolean disabled = Boolean.parseBoolean(parts[7]);
            int type = Integer.parseInt(parts[8]);

            Waypoint w = new Waypoint(name, dimension, x, y, z, String.format("%06X", XAERO_COLORS[colorIndex]));
            w.visible = !disabled;
            // Type 0 goes to the plain Xaero category and any other type to the Xaero deaths
            // category.
            w.category = type == 0 ? XAERO_CATEGORY : XAERO_CATEGORY + " " + DEATH_CATEGORY;
            return w;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ResourceLocation parseXaeroDimension(String folderSuffix) {
        try {
            return switch (folderSuffix) {
                case "0" -> new ResourceLocation("minecraft:overworld");
                case "-1" -> new ResourceLocation("minecraft:the_nether");
                case "1" -> new ResourceLocation("minecraft:the_end");
                // Other folder suffixes use '$' in place of ':', e.g. "minecraft$the_nether"
                // becomes "minecraft:the_nether"; an id that the ResourceLocation constructor
                // rejects returns null and the folder is skipped.
                default -> new ResourceLocation(folderSuffix.replace('$', ':'));
            };
        } catch (Exception e) {
            return null;
        }
    }
}
