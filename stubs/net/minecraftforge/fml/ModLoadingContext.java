// Stand-in (host stub) for Forge's ModLoadingContext: registering a config loads its file under
// <game folder>/config (defaults where it holds nothing acceptable) and writes it back.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String modId = "minecraft";

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    void setActiveMod(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        Path file = Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve(fileName);
        spec.load(new ModConfig(type, file));
    }
}
