package net.talmetro.solaris.client;

/** The colours of Solaris screens (ARGB). */
public final class SolarisThemeUtils {
    /** Screen background. */
    public static final int C_BG = 0xFF0E1216;
    /** Panels behind content. */
    public static final int C_PANEL = 0xE0161C22;
    /** Headers and tabs. */
    public static final int C_HEADER = 0xFF232C36;
    /** Outlines. */
    public static final int C_BORDER = 0xFF3C4856;
    /** Highlights: the selected tab, titles. */
    public static final int C_ACCENT = 0xFFF2B33D;
    /** Body text. */
    public static final int C_TEXT = 0xFFD6DCE4;

    private SolarisThemeUtils() {}
}
