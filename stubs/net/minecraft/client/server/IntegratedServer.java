// Stand-in (host stub) for Minecraft's IntegratedServer: the server a client runs for its own world.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldFolder, String levelName) {
        super(worldFolder, levelName);
    }
}
