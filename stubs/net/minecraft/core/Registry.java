// Stand-in (host stub) for Minecraft's Registry: only used as the type parameter of registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
