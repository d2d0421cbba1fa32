// Stand-in (host stub) for Forge's NetworkRegistry: makes named channels and checks, when a peer connects,
// that every channel the peer lacks accepts being absent.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a peer reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT \uD83E\uDD14";

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Channel " + name + " already exists");
        SimpleChannel channel = new SimpleChannel(name, version.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** A version check that also lets a peer without the channel in. */
    public static Predicate<String> acceptMissingOr(String version) {
        return v -> ABSENT.equals(v) || version.equals(v);
    }

    /** The names of every channel made so far. */
    public static Set<ResourceLocation> channelNames() {
        return Set.copyOf(CHANNELS.keySet());
    }

    /** Refuses a client that lacks a channel whose server side does not accept it missing. */
    public static void checkPeer(Set<ResourceLocation> peerChannels) {
        for (SimpleChannel channel : CHANNELS.values()) {
            if (!peerChannels.contains(channel.name()) && !channel.serverAccepts(ABSENT)) {
                throw new IllegalStateException("Peer lacks required channel " + channel.name());
            }
        }
    }
}
