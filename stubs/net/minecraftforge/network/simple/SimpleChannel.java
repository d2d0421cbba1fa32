// Stand-in (host stub) for Forge's SimpleChannel. Every message is encoded into a FriendlyByteBuf with its
// index, decoded again with the registered decoder (all bytes must be read), then handled: a message to
// the local client's player runs the client handler, a message to another player is kept on that player's
// connection, and a message to the server runs the server handler with the local player as sender.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Each message is encoded with its index into a byte buffer, decoded again, and handed straight to
 * its registered handler on the calling thread, whereas Forge sends it over the network and
 * handles it on the receiving side later.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Predicate<String> serverAcceptedVersions;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        // This stub ignores the version string and the client predicate and keeps only the server
        // predicate for serverAccepts, while Forge checks versions on both sides at login.
        this.name = name;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation name() {
        return name;
    }

    public boolean serverAccepts(String version) {
        return serverAcceptedVersions.test(version);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> m : messages) {
            if (m.index() == index || m.type() == type) throw new IllegalArgumentException("Message " + type + " or index " + index + " already registered");
        }
        messages.add(new Message<>(index, type, encoder, decoder, handler));
    }

    /** Whether the other end of {@code connection} has this channel. */
    public boolean isRemotePresent(Connection connection) {
        return connection.hasRemoteChannel(name);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Connection connection = target.player().f_8906_ == null ? null : target.player().f_8906_.f_9742_;
        if (connection == null) return;
        Object decoded = roundTrip(message);
        Minecraft client = connection.client();
        if (client == null) {
            connection.received().add(decoded);
        } else if (client.m_91403_() != null) {
            client.m_91403_().m_104910_().received().add(decoded);
            handle(decoded, null);
        }
    }

    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = mc.serverPlayer();
        if (sender == null || !isRemotePresent(mc.m_91403_().m_104910_())) return;
        handle(roundTrip(message), sender);
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> find(Class<?> type) {
        for (Message<?> m : messages) if (m.type() == type) return (Message<M>) m;
        throw new IllegalArgumentException("Unregistered message " + type.getName() + " on " + name);
    }

    private <M> Object roundTrip(M message) {
        Message<M> spec = find(message.getClass());
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.writeByte(spec.index());
        spec.encoder().accept(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Message<?> decoder = null;
        int index = in.readByte() & 0xFF;
        for (Message<?> m : messages) if (m.index() == index) decoder = m;
        Object decoded = decoder.decoder().apply(in);
        if (in.readableBytes() != 0) throw new IllegalStateException(in.readableBytes() + " bytes left after decoding " + decoded.getClass().getName());
        return decoded;
    }

    private <M> void handle(Object message, ServerPlayer sender) {
        Message<M> spec = find(message.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        spec.handler().accept(spec.type().cast(message), () -> context);
    }
}
