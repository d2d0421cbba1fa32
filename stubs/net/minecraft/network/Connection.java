// Stand-in (host stub) for Minecraft's Connection: one end of a player's link. It knows which mod channels
// the other end has, and keeps every message that arrived at this end so a run can read them.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final Set<ResourceLocation> remoteChannels;
    private final Minecraft client;
    private final List<Object> received = new ArrayList<>();

    /**
     * @param remoteChannels the channels the other end has
     * @param client the local client this end leads to, or null for a player on another machine
     */
    public Connection(Set<ResourceLocation> remoteChannels, Minecraft client) {
        this.remoteChannels = Set.copyOf(remoteChannels);
        this.client = client;
    }

    public boolean hasRemoteChannel(ResourceLocation channel) {
        return remoteChannels.contains(channel);
    }

    public Minecraft client() {
        return client;
    }

    public List<Object> received() {
        return received;
    }

    /** The messages of one type that arrived at this end. */
    public <T> List<T> received(Class<T> type) {
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
