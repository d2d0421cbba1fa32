// Stand-in (host stub) for Minecraft's client (Minecraft): game folder, window, font, screen, and one local
// player that logs in to an integrated server in the same JVM. Logging in mirrors the server level, loading
// the chunks around the player posts Forge's chunk-load event, a tick posts ClientTickEvent, logging out posts
// ClientPlayerNetworkEvent.LoggingOut, and a frame renders the HUD event and the screen into an image.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.network.NetworkRegistry;

public class Minecraft {
    private static final int VIEW_DISTANCE = 8;
    private static Minecraft instance;

    /** gameDirectory */
    public final File f_91069_;
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();

    private final Window window = new Window(854, 480);
    private final Set<Long> loadedChunks = new HashSet<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) throw new IllegalStateException("The game has not been started");
        return instance;
    }

    /** Host: starts the client on a game folder. */
    public static Minecraft start(Path gameDirectory) {
        instance = new Minecraft(gameDirectory.toFile());
        return instance;
    }

    /** getCurrentServer: null in a single-player world. */
    public ServerData m_91089_() {
        return currentServer;
    }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() {
        return server instanceof IntegratedServer integrated && currentServer == null ? integrated : null;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** Host setup: makes the session look like a multiplayer server from the server list. */
    public void setCurrentServer(ServerData data) {
        this.currentServer = data;
    }

    /** Host: logs this client in to {@code server} as {@code name}; returns the server's view of the player. */
    public ServerPlayer login(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().join(name, NetworkRegistry.channelNames(), this);
        loadChunks();
        return player;
    }

    /** Host: called by the player list when the local player joins, before the logged-in event. */
    public void attach(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.serverPlayer = player;
        this.connection = new ClientPacketListener(new Connection(NetworkRegistry.channelNames(), null), server);
        this.f_91073_ = new ClientLevel(this, player.m_284548_());
        this.f_91074_ = new LocalPlayer(f_91073_, player);
    }

    /** Host: the server's view of the local player, while logged in. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Host: logs out (ClientPlayerNetworkEvent.LoggingOut, then the server sees the player leave). */
    public void logout() {
        if (connection == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_, connection.m_104910_()));
        server.m_6846_().leave(serverPlayer);
        connection = null;
        server = null;
        serverPlayer = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = null;
        currentServer = null;
        loadedChunks.clear();
    }

    /** Host: one client tick; follows the player's moves and dimension changes and loads chunks in view. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (serverPlayer != null) {
            if (serverPlayer.m_284548_().m_46472_() != f_91073_.m_46472_()) {
                loadedChunks.clear();
                f_91073_ = new ClientLevel(this, serverPlayer.m_284548_());
                f_91074_ = new LocalPlayer(f_91073_, serverPlayer);
            }
            f_91074_.copyFrom(serverPlayer);
            loadChunks();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void loadChunks() {
        ChunkPos at = f_91074_.m_146902_();
        for (LevelChunk chunk : f_91073_.chunks().values().toArray(new LevelChunk[0])) {
            ChunkPos pos = chunk.m_7697_();
            if (Math.abs(pos.f_45578_ - at.f_45578_) > VIEW_DISTANCE || Math.abs(pos.f_45579_ - at.f_45579_) > VIEW_DISTANCE) continue;
            if (loadedChunks.add(pos.m_45588_())) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, f_91073_));
        }
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /** Host: renders one frame (the HUD event, then the screen) with the mouse at the given point. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(window.m_85445_(), window.m_85446_(), BufferedImage.TYPE_INT_ARGB));
        graphics.m_280509_(0, 0, window.m_85445_(), window.m_85446_(), 0xFF6A8CC8);
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 0f));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics;
    }
}
