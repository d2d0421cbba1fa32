package net.talmetro.solaris;

import com.guilds.api.GuildsApi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/** Test support: Solaris loaded on the stand-in host, worlds, players, guilds and packet contents. */
public final class SolarisHost {

    private static Path game;

    private SolarisHost() {}

    /** Loads Solaris once in this JVM (each test class has its own), with these stand-in mods installed. */
    public static synchronized Path load(String... mods) {
        if (game == null) {
            try {
                game = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "solaris-test");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLoader.load(game, PhoenixSolaris.class, mods);
        }
        return game;
    }

    /** A server on a new world: grass at y 64 over chunks -2..2 of the overworld. */
    public static IntegratedServer server() {
        try {
            return server(Files.createTempDirectory(game, "world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A server on an existing (or new) world folder, with the same grass plain. */
    public static IntegratedServer server(Path world) {
        IntegratedServer server = new IntegratedServer(world, world.getFileName().toString());
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) server.m_129783_().fillChunk(cx, cz, 64, Blocks.f_50440_.m_49966_());
        }
        return server;
    }

    public static Minecraft client() {
        return Minecraft.m_91087_();
    }

    /** Logs the local client in as {@code name}. */
    public static ServerPlayer login(MinecraftServer server, String name) {
        return client().login(server, name);
    }

    /** A player on another machine that has Solaris. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        return server.m_6846_().join(name, true);
    }

    /** Ticks the server and, while logged in, the client. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            if (client().serverPlayer() != null) client().tick();
        }
    }

    /** Puts the players in one (new) guild of the Guilds stand-in. */
    public static GuildsApi.Guild guild(String name, ServerPlayer... members) {
        GuildsApi.Guild guild = GuildsApi.create(name);
        for (ServerPlayer p : members) GuildsApi.join(p.m_20148_(), guild);
        return guild;
    }

    /** Messages of one type kept on a remote player's connection. */
    public static <T> List<T> received(ServerPlayer player, Class<T> type) {
        return player.f_8906_.f_9742_.received(type);
    }

    /** Messages of one type the local client received. */
    public static <T> List<T> clientReceived(Class<T> type) {
        return client().m_91403_().m_104910_().received(type);
    }

    /** A private field of a packet or other object. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
