package net.talmetro.solaris.client.render;

/**
 * Arithmetic for sampling a texture that tiles.
 */
public final class TextureAddressing {

    private TextureAddressing() {
    }

    /**
     * Like {@code %}, but never negative — Java's remainder keeps the sign of the dividend.
     */
    public static int properMod(int value, int modulus) {
        // For example, properMod(-3, 16) = (-3 + 16) % 16 = 13. A modulus of 0 throws
        // ArithmeticException.
        return ((value % modulus) + modulus) % modulus;
    }

    /**
     * @see #properMod(int, int)
     */
    public static float properMod(float value, int modulus) {
        // For example, properMod(-0.5f, 16) gives 15.5. A modulus of 0 gives NaN.
        return ((value % modulus) + modulus) % modulus;
    }
}
