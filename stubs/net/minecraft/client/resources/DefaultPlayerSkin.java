// Stand-in (host stub) for Minecraft's DefaultPlayerSkin: the skin of a player without a custom one.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    private DefaultPlayerSkin() {}

    /** getDefaultSkin */
    public static ResourceLocation m_118627_(UUID id) {
        return (id.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
