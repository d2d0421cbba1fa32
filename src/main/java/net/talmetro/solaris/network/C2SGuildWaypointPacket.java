/*
 * Carries a guild waypoint add-or-update, or a removal, from a client to the server. Instances
 * come from the upsert and remove factories, which cut every string to the same cap that encode
 * writes with and the buffer constructor reads with. Encode writes the op and key first and the
 * other fields only for UPSERT; the buffer constructor checks the op before reading more, so both
 * sides agree on the layout. On the server, handle queues work that passes the sending player and
 * the fields to GuildWaypointService, which works out the guild from the sender.
 */
package net.talmetro.solaris.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.talmetro.solaris.server.guild.GuildWaypointService;

/**
 * C2S: adds, updates or removes a waypoint in the player's guild's shared waypoint set.
 */
public class C2SGuildWaypointPacket {
    /**
     * Picks the wire layout: REMOVE packets carry only the op and key, while UPSERT packets also
     * carry the full waypoint.
     */
    public enum Op { UPSERT, REMOVE }

    private final Op op;
    private final String key;
    private final String name;
    private final String dimension;
    private final int x, y, z;
    private final String color;
    private final String icon;
    private final String category;

    /**
     * Every string passes through cut, so null becomes "" and over-long values are shortened to
     * the cap used on the wire, for example a 60-character name keeps its first 48 characters.
     */
    private C2SGuildWaypointPacket(Op op, String key, String name, String dimension,
                                   int x, int y, int z, String color, String icon, String category) {
        this.op = op;
        this.key = cut(key, 64);
        this.name = cut(name, 48);
        this.dimension = cut(dimension, 128);
        this.x = x; this.y = y; this.z = z;
        this.color = cut(color, 8);
        this.icon = cut(icon, 32);
        this.category = cut(category, 32);
    }

    public static C2SGuildWaypointPacket upsert(String key, String name, String dimension,
                                                int x, int y, int z,
                                                String color, String icon, String category) {
        return new C2SGuildWaypointPacket(Op.UPSERT, key, name, dimension,
                x, y, z, color, icon, category);
    }

    public static C2SGuildWaypointPacket remove(String key) {
        // The blank name and zero coordinates are placeholders; encode stops after the key for
        // REMOVE, so they are never sent.
        return new C2SGuildWaypointPacket(Op.REMOVE, key, "", "", 0, 0, 0, "", "", "");
    }

    /**
     * Returns "" for null, the string itself up to max characters, and otherwise its first max
     * characters, for example cut("abcdefghij", 8) gives "abcdefgh".
     */
    private static String cut(String s, int max) {
        String t = s == null ? "" : s;
        return t.length() > max ? t.substring(0, max) : t;
    }

    /**
     * The fields must be read in exactly the order encode writes them; reading one out of order
     * would misalign every field after it.
     */
    public C2SGuildWaypointPacket(FriendlyByteBuf buf) {
        this.op = buf.m_130066_(Op.class);
        this.key = buf.m_130136_(64);
        // Payload fields follow only for UPSERT, mirroring encode.
        boolean upsert = this.op == Op.UPSERT;
        this.name = upsert ? buf.m_130136_(48) : "";
        this.dimension = upsert ? buf.m_130136_(128) : "";
        this.x = upsert ? buf.readInt() : 0;
        this.y = upsert ? buf.readInt() : 0;
        this.z = upsert ? buf.readInt() : 0;
        this.color = upsert ? buf.m_130136_(8) : "";
        this.icon = upsert ? buf.m_130136_(32) : "";
        this.category = upsert ? buf.m_130136_(32) : "";
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(op);
        buf.m_130072_(key, 64);
        // Returning here keeps REMOVE packets to just the op and key, which matches the upsert
        // check in the buffer constructor.
        if (op != Op.UPSERT) return;
        buf.m_130072_(name, 48);
        buf.m_130072_(dimension, 128);
        buf.writeInt(x); buf.writeInt(y); buf.writeInt(z);
        buf.m_130072_(color, 8);
        buf.m_130072_(icon, 32);
        buf.m_130072_(category, 32);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The queued work runs later on the main thread. A null sender means there is no player to
        // act for, and the packet is then dropped.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            if (op == Op.REMOVE) {
                GuildWaypointService.remove(sender, key);
            } else {
                GuildWaypointService.upsert(sender, key, name, dimension, x, y, z,
                        color, icon, category);
            }
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
