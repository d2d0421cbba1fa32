/*
 * Tests the guild's shared waypoint list. Clients send upserts and removals as
 * C2SGuildWaypointPacket. The server checks the edit policy, the size limit and the values, and
 * answers the sender in chat. The list is then pushed to members, whose client shows it as locked
 * waypoints. server(policy, max) sets the edit policy and list size before the server starts.
 * upsert fixes x at 10 and z at -5. mirrored reads back what the client shows.
 */
package net.talmetro.solaris.server.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.guilds.api.GuildsApi;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisGuildAPI;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.config.SolarisServerConfig.GuildWaypointEditors;
import net.talmetro.solaris.network.C2SGuildWaypointPacket;
import net.talmetro.solaris.network.S2CGuildWaypointsPacket;
import net.talmetro.solaris.network.S2CServerWaypointsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.GuildWaypointData;

import org.junit.jupiter.api.Test;

/** The guild's shared waypoint list, edited from the client and mirrored on the members' maps. */
class GuildWaypointServiceTest {

    private static IntegratedServer server(GuildWaypointEditors policy, int max) {
        SolarisHost.load("guilds");
        SolarisServerConfig.GUILD_WAYPOINT_EDIT_POLICY.set(policy);
        SolarisServerConfig.GUILD_WAYPOINTS_MAX.set(max);
        return SolarisHost.server();
    }

    /**
     * An empty key asks for a new entry. The key comes from the name: "Home" becomes home, and a
     * second "Home" becomes home_2. The lower-case colour comes back as FF8800.
     */
    private static void upsert(String key, String name, String dimension, int y) {
        SolarisNetwork.CHANNEL.sendToServer(C2SGuildWaypointPacket.upsert(key, name, dimension, 10, y, -5, "ff8800", "STAR", ""));
    }

    /**
     * Keeps only locked waypoints, the ones pushed by the server, formatted as id=name.
     */
    private static List<String> mirrored() {
        return WaypointManager.getAll().stream().filter(w -> w.locked).map(w -> w.id + "=" + w.name).toList();
    }

    @Test
    void membersEditTheListAndEveryMapFollows() {
        IntegratedServer server = server(GuildWaypointEditors.ALL_MEMBERS, 64);
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, mate);

        upsert("", "Home", "minecraft:overworld", 70);
        upsert("", "Home", "minecraft:the_nether", 40);
        // Giving the existing key home replaces that entry in place: it is renamed Base and y goes
        // from 70 to 71.
        upsert("home", "Base", "minecraft:overworld", 71);
        Waypoint base = WaypointManager.getAll().get(0);
        // The client id gets a "guild:" prefix, the colour is upper-cased and the category is set
        // to Guild.
        assertEquals("guild:home Base minecraft:overworld 10,71,-5 FF8800 STAR Guild",
                String.join(" ", base.id, base.name, base.dimension, base.x + "," + base.y + "," + base.z,
                        base.color, base.icon, base.category));
        assertEquals(List.of("guild:home=Base", "guild:home_2=Home"), mirrored());

        // Removal uses the bare key, without the "guild:" prefix.
        SolarisNetwork.CHANNEL.sendToServer(C2SGuildWaypointPacket.remove("home"));

        assertEquals(List.of("guild:home_2=Home"), mirrored());
        // The newest packet to Mate holds the whole remaining list, here just home_2, not only the
        // change.
        List<S2CGuildWaypointsPacket> toMate = SolarisHost.received(mate, S2CGuildWaypointsPacket.class);
        List<S2CServerWaypointsPacket.Entry> last = SolarisHost.field(toMate.get(toMate.size() - 1), "entries");
        assertEquals(List.of("home_2"), last.stream().map(S2CServerWaypointsPacket.Entry::key).toList());
        assertEquals(List.of("home_2"), GuildWaypointService.list(mate).stream().map(GuildWaypointData.Entry::key).toList());
        assertTrue(dev.chatMessages().contains("Guild waypoint removed."));
    }

    @Test
    void policyHookLimitsAndBadValuesAreRefused() {
        // HOOK policy with room for a single waypoint.
        IntegratedServer server = server(GuildWaypointEditors.HOOK, 1);
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        SolarisHost.guild("Crew", dev);
        // With the hook cleared, the first upsert is refused for lack of permission.
        SolarisGuildAPI.setWaypointPermission(null);
        upsert("", "Home", "minecraft:overworld", 70);
        SolarisGuildAPI.setWaypointPermission((player, guild) -> player == dev);
        // A name of only spaces counts as no name.
        upsert("", "  ", "minecraft:overworld", 70);
        upsert("", "Home", "minecraft:nowhere", 70);
        // A y of 2049 is refused and 2048 is saved, so 2048 is an allowed height. The following
        // "Mine" is then refused because the one-entry list is full.
        upsert("", "Home", "minecraft:overworld", 2049);
        upsert("", "Home", "minecraft:overworld", 2048);
        upsert("", "Mine", "minecraft:overworld", 20);

        assertEquals(List.of(
                "You don't have permission to change your guild's waypoints.",
                "A guild waypoint needs a name.",
                "Unknown dimension for that waypoint.",
                "That waypoint's height is out of range.",
                "Guild waypoint 'Home' saved.",
                "Your guild's waypoint list is full."), dev.chatMessages());
        assertEquals(List.of("guild:home=Home"), mirrored());
    }

    @Test
    void joiningOrLeavingTheGuildResendsTheList() {
        IntegratedServer server = server(GuildWaypointEditors.ALL_MEMBERS, 64);
        // The client's player is called Newcomer here and starts outside the guild.
        ServerPlayer dev = SolarisHost.login(server, "Newcomer");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        GuildsApi.Guild crew = SolarisHost.guild("Crew", mate);
        // A direct service call returns true when accepted. Empty colour, icon and category are
        // accepted.
        assertTrue(GuildWaypointService.upsert(mate, "", "Camp", "minecraft:overworld", 1, 64, 1, "", "", ""));

        // Membership changes straight through GuildsApi, with no Solaris call. Within 40 ticks the
        // list is resent, or cleared after leaving.
        GuildsApi.join(dev.m_20148_(), crew);
        SolarisHost.tick(server, 40);
        assertEquals(List.of("guild:camp=Camp"), mirrored());

        GuildsApi.leave(dev.m_20148_());
        SolarisHost.tick(server, 40);
        assertEquals(List.of(), mirrored());
    }
}
