// Stand-in (host stub) for Forge's ModConfig: a registered config, of one type, and its file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Path file;

    public ModConfig(Type type, Path file) {
        this.file = file;
    }

    public Path getFullPath() {
        return file;
    }
}
