// Stand-in (host stub) for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(uuid);
    }

    /** Host: copies position and rotation from the server's view of this player. */
    public void copyFrom(Player source) {
        setPos(source.m_20185_(), source.m_20186_(), source.m_20189_());
        setRot(source.m_146908_(), source.m_146909_());
    }
}
