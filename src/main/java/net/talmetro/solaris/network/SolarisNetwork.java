/*
 * Creates the mod's one SimpleChannel and registers every message type on it. Both sides announce
 * protocol "1" and accept a peer with the same version or one without the channel at all, so a
 * connection to a side lacking the mod is not refused. Such a peer simply never gets Solaris
 * packets. register() gives discriminators from 0 upward in listing order, each with its encoder,
 * its decoder constructor and its handler. Both ends must register in the same order for the ids
 * to match.
 */
package net.talmetro.solaris.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The Solaris channel. A vanilla client or server may lack it, so it accepts a missing peer and
 * callers check {@code CHANNEL.isRemotePresent} before sending.
 */
public final class SolarisNetwork {

    /**
     * acceptMissingOr accepts only this exact string or an absent channel, so two installs with
     * different strings here cannot connect.
     */
    private static final String PROTOCOL = "1";

    /**
     * The channel is named solaris:main.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("solaris", "main"), () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL), NetworkRegistry.acceptMissingOr(PROTOCOL));

    private SolarisNetwork() {}

    /** Registers every packet; the ids are the wire's, so new packets go at the end. */
    public static void register() {
        // The id follows the listing order: C2SGuildWaypointPacket gets 0, C2SPingPacket 5 and
        // S2CFeatureStatesPacket 17.
        int id = 0;
        CHANNEL.registerMessage(id++, C2SGuildWaypointPacket.class, C2SGuildWaypointPacket::encode, C2SGuildWaypointPacket::new, C2SGuildWaypointPacket::handle);
        CHANNEL.registerMessage(id++, C2SRemoveServerWaypointPacket.class, C2SRemoveServerWaypointPacket::encode, C2SRemoveServerWaypointPacket::new, C2SRemoveServerWaypointPacket::handle);
        CHANNEL.registerMessage(id++, C2SSharedChunksPacket.class, C2SSharedChunksPacket::encode, C2SSharedChunksPacket::new, C2SSharedChunksPacket::handle);
        CHANNEL.registerMessage(id++, C2SSharedSyncRequestPacket.class, C2SSharedSyncRequestPacket::encode, C2SSharedSyncRequestPacket::new, C2SSharedSyncRequestPacket::handle);
        CHANNEL.registerMessage(id++, C2SSharedVeinsPacket.class, C2SSharedVeinsPacket::encode, C2SSharedVeinsPacket::new, C2SSharedVeinsPacket::handle);
        // Inserting a line above this one would shift this id and every id after it.
        CHANNEL.registerMessage(id++, C2SPingPacket.class, C2SPingPacket::encode, C2SPingPacket::new, C2SPingPacket::handle);
        CHANNEL.registerMessage(id++, S2CClaimsPacket.class, S2CClaimsPacket::encode, S2CClaimsPacket::new, S2CClaimsPacket::handle);
        CHANNEL.registerMessage(id++, S2CDeathMarkerPacket.class, S2CDeathMarkerPacket::encode, S2CDeathMarkerPacket::new, S2CDeathMarkerPacket::handle);
        CHANNEL.registerMessage(id++, S2CGuildWaypointsPacket.class, S2CGuildWaypointsPacket::encode, S2CGuildWaypointsPacket::new, S2CGuildWaypointsPacket::handle);
        CHANNEL.registerMessage(id++, S2CMarkerPacket.class, S2CMarkerPacket::encode, S2CMarkerPacket::new, S2CMarkerPacket::handle);
        CHANNEL.registerMessage(id++, S2CPingPacket.class, S2CPingPacket::encode, S2CPingPacket::new, S2CPingPacket::handle);
        CHANNEL.registerMessage(id++, S2CPlayerPositionsPacket.class, S2CPlayerPositionsPacket::encode, S2CPlayerPositionsPacket::new, S2CPlayerPositionsPacket::handle);
        CHANNEL.registerMessage(id++, S2CServerCapabilitiesPacket.class, S2CServerCapabilitiesPacket::encode, S2CServerCapabilitiesPacket::new, S2CServerCapabilitiesPacket::handle);
        CHANNEL.registerMessage(id++, S2CServerWaypointsPacket.class, S2CServerWaypointsPacket::encode, S2CServerWaypointsPacket::new, S2CServerWaypointsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSharedChunksPacket.class, S2CSharedChunksPacket::encode, S2CSharedChunksPacket::new, S2CSharedChunksPacket::handle);
        CHANNEL.registerMessage(id++, S2CSharedUploadWantPacket.class, S2CSharedUploadWantPacket::encode, S2CSharedUploadWantPacket::new, S2CSharedUploadWantPacket::handle);
        CHANNEL.registerMessage(id++, S2CSharedVeinsPacket.class, S2CSharedVeinsPacket::encode, S2CSharedVeinsPacket::new, S2CSharedVeinsPacket::handle);
        // Last in the list, with id 17, so a packet appended below it gets 18.
        CHANNEL.registerMessage(id++, S2CFeatureStatesPacket.class, S2CFeatureStatesPacket::encode, S2CFeatureStatesPacket::new, S2CFeatureStatesPacket::handle);
    }
}
