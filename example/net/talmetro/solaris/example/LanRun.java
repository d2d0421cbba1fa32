package net.talmetro.solaris.example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;
import net.talmetro.solaris.PhoenixSolaris;

/**
 * Example run on the stand-in host: loads Solaris, starts a small world, logs the local client in,
 * ticks, and prints what the client received from the server.
 */
public final class LanRun {

    private LanRun() {}

    public static void main(String[] args) throws Exception {
        Path game = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("solaris-run");
        ModLoader.load(game, PhoenixSolaris.class);
        IntegratedServer server = new IntegratedServer(game.resolve("saves").resolve("Example"), "Example");
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) server.m_129783_().fillChunk(cx, cz, 64, Blocks.f_50440_.m_49966_());
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.login(server, "Dev");
        for (int i = 0; i < 40; i++) {
            server.tick();
            mc.tick();
        }
        for (Object message : mc.m_91403_().m_104910_().received()) {
            System.out.println("client received: " + message.getClass().getSimpleName());
        }
        mc.logout();
        server.stop();
        System.out.println("game folder: " + game);
    }
}
