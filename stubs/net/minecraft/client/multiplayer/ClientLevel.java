// Stand-in (host stub) for Minecraft's ClientLevel: the client's mirror of a server level (same blocks);
// it has the chunks the client loaded and tracks the players within 128 blocks.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Mirrors a server level and builds fresh RemotePlayer objects on each call for players within 128
 * blocks horizontally, unlike Minecraft, whose client level keeps the entities the server sends
 * it.
 */
public class ClientLevel extends Level {
    private static final double TRACKING_RANGE = 128;
    private final Minecraft minecraft;
    private final ServerLevel mirror;

    public ClientLevel(Minecraft minecraft, ServerLevel mirror) {
        super(mirror.m_46472_(), mirror.m_6042_(), mirror.chunks());
        this.minecraft = minecraft;
        this.mirror = mirror;
    }

    /** players */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        AbstractClientPlayer self = minecraft.f_91074_;
        if (self != null) out.add(self);
        for (ServerPlayer p : mirror.m_7654_().m_6846_().m_11314_()) {
            if (self == null || p.m_20148_().equals(self.m_20148_()) || p.m_9236_() != mirror) continue;
            if (p.m_20275_(self.m_20185_(), p.m_20186_(), self.m_20189_()) <= TRACKING_RANGE * TRACKING_RANGE) out.add(new RemotePlayer(this, p));
        }
        return out;
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return super.m_7232_(chunkX, chunkZ) && minecraft.isChunkLoaded(chunkX, chunkZ);
    }

    @Override
    public boolean m_5776_() {
        return true;
    }
}
