package net.talmetro.solaris.client.render;

/**
 * Pan and zoom of a map view. World point 0 sits on the screen origin plus the pan offset (in screen
 * pixels); zoom is screen pixels per world unit.
 */
public final class MapViewport {

    private final float minZoom;
    private final float maxZoom;
    private float zoom = 1.0f;
    private double offsetX;
    private double offsetY;

    public MapViewport(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setOffset(double x, double y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /** Moves the map by a drag of {@code dx, dy} screen pixels. */
    public void pan(double dx, double dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /** Zooms by 1.1 per step (clamped), keeping the world point under the anchor where it is. */
    public void adjustZoomToAnchor(double steps, double anchorX, double anchorY, int originX, int originY) {
        double worldX = toWorldX(anchorX, originX);
        double worldY = toWorldY(anchorY, originY);
        zoom = (float) Math.max(minZoom, Math.min(maxZoom, zoom * Math.pow(1.1, steps)));
        offsetX = anchorX - originX - worldX * zoom;
        offsetY = anchorY - originY - worldY * zoom;
    }

    public double toScreenX(double worldX, int originX) {
        return originX + offsetX + worldX * zoom;
    }

    public double toScreenY(double worldY, int originY) {
        return originY + offsetY + worldY * zoom;
    }

    public double toWorldX(double screenX, int originX) {
        return (screenX - originX - offsetX) / zoom;
    }

    public double toWorldY(double screenY, int originY) {
        return (screenY - originY - offsetY) / zoom;
    }
}
