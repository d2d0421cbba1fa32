package net.talmetro.solaris.client.render;

/**
 * How a map's coordinate space sits on the screen.
 *
 * <p>Anything drawing on a map is written against this, so it follows the map's pan and zoom.
 */
public interface MapProjection {

    /**
     * Screen X for a map X coordinate.
     */
    double screenX(double worldX);

    /**
     * @see #screenX
     */
    double screenY(double worldZ);

    /**
     * Screen pixels per world block.
     */
    float zoom();

    /**
     * Whether a screen point is inside the view. The default accepts every point.
     */
    default boolean contains(double screenX, double screenY) {
        // Because of this default, nothing is culled unless the projection overrides it.
        return true;
    }
}
