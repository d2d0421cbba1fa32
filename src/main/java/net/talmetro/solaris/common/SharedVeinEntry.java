package net.talmetro.solaris.common;

/**
 * One ore vein as it travels between client and server. The components are in the packets' wire order.
 *
 * @param argb   the vein's colour
 * @param itemId the ore's item id, or "" when unknown
 */
public record SharedVeinEntry(String dimension, int x, int y, int z, String name, int argb, String itemId) {

    /** Names the vein by dimension and position, so the same vein found twice is one entry. */
    public String key() {
        return dimension + "@" + x + "," + y + "," + z;
    }
}
