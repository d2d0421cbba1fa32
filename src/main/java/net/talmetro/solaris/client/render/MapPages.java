package net.talmetro.solaris.client.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pages the map screen can show.
 */
public final class MapPages {

    private static final List<MapPage> PAGES = new CopyOnWriteArrayList<>();

    private MapPages() {
    }

    /**
     * No-op if {@code page} is already registered.
     */
    public static void register(MapPage page) {
        // Duplicates are found by equals on the page, not by id(). Two distinct pages with the
        // same id both get registered.
        if (!PAGES.contains(page)) {
            PAGES.add(page);
        }
    }

    public static void unregister(MapPage page) {
        PAGES.remove(page);
    }

    public static List<MapPage> all() {
        // Live list, not a copy.
        return PAGES;
    }

    /**
     * The pages that are currently available — see {@link MapPage#available()}.
     */
    public static List<MapPage> available() {
        // Built fresh on each call as an unmodifiable list.
        return PAGES.stream().filter(MapPage::available).toList();
    }
}
