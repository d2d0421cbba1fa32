/*
 * Registers two claim providers, one that fails and one that draws a 3x3 block plus single chunks,
 * and checks what the client receives. Claims are synced every CLAIMS_UPDATE_TICKS, and an
 * unchanged overlay is not resent. The client's ClaimOverlay colours chunks, and MapTileCache
 * blends those colours into map tiles. Setting the "claims" feature to DISABLED sends an empty
 * packet that clears both.
 */
package net.talmetro.solaris.server.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisClaimsAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.overlay.ClaimOverlay;
import net.talmetro.solaris.client.render.MapTileCache;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CClaimsPacket;
import net.talmetro.solaris.server.SolarisFeatureStateData;

import org.junit.jupiter.api.Test;

/** Claims from registered providers reach the client's overlay and the map tiles. */
class ClaimSyncTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");

    @Test
    void providerClaimsAreColouredOnTheMapUntilTheFeatureIsHidden() {
        SolarisHost.load();
        SolarisServerConfig.CLAIMS_UPDATE_TICKS.set(20);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer vanilla = server.m_6846_().join("Vanilla", false);
        // Registered first and always throwing; the towns provider after it must still be asked,
        // as the later assertions require.
        SolarisClaimsAPI.registerProvider("test:broken", (player, dim, minX, minZ, maxX, maxZ, sink) -> {
            throw new IllegalStateException("provider failure");
        });
        SolarisClaimsAPI.registerProvider("test:towns", (player, dim, minX, minZ, maxX, maxZ, sink) -> {
            for (int x = 0; x <= 2; x++) {
                for (int z = 0; z <= 2; z++) sink.claim(x, z, "Alice", 0x00FF0000);
            }
            sink.claim(-2, -2, "Bob", 0xC00000FF);
            sink.claim(100, 100, "Outside", 0xFF00FF00);
        });

        SolarisHost.tick(server, 40);

        // Two syncs, one packet: the second overlay was unchanged. The player without Solaris got none.
        assertEquals(1, SolarisHost.clientReceived(S2CClaimsPacket.class).size());
        assertTrue(SolarisHost.received(vanilla, S2CClaimsPacket.class).isEmpty());
        ClaimOverlay overlay = ClaimOverlay.INSTANCE;
        // The provider's alpha is not kept: the centre of the 3x3 block is expected at alpha 0x48,
        // an edge chunk at 0x98, and Bob's lone chunk at 0xFF even though it was sent with 0xC0.
        assertEquals(Optional.of(0x48FF0000), overlay.colorAt(OVERWORLD, 1, 1));
        assertEquals(Optional.of(0x98FF0000), overlay.colorAt(OVERWORLD, 0, 1));
        assertEquals(Optional.of(0xFF0000FF), overlay.colorAt(OVERWORLD, -2, -2));
        // The sink accepted a claim at 100,100, but the overlay is expected to have nothing there.
        assertEquals(Optional.empty(), overlay.colorAt(OVERWORLD, 100, 100));
        // Grass 0x7FB238 under red at alpha 72.
        assertEquals(0xFFA37F28, MapTileCache.tile(new ChunkKey(OVERWORLD, 1, 1))[0]);

        SolarisFeatureStateData.get(server.m_129783_()).set(dev.m_20148_(), OVERWORLD, "claims",
                SolarisFeatureState.DISABLED);
        // One interval of 20 ticks is enough for the next sync to pick up the DISABLED state.
        SolarisHost.tick(server, 20);

        List<S2CClaimsPacket> sent = SolarisHost.clientReceived(S2CClaimsPacket.class);
        assertEquals(2, sent.size());
        // The second packet lists no owners, and that empty list is what clears the overlay.
        assertTrue(SolarisHost.<List<?>>field(sent.get(1), "owners").isEmpty());
        assertEquals(Optional.empty(), overlay.colorAt(OVERWORLD, 1, 1));
        // Back to plain grass; with the claim, each channel was grass*183/255 + red*72/255, so red
        // went 127*183/255 + 255*72/255 ≈ 91 + 72 = 163, or 0xA3.
        assertEquals(0xFF7FB238, MapTileCache.tile(new ChunkKey(OVERWORLD, 1, 1))[0]);
    }
}
