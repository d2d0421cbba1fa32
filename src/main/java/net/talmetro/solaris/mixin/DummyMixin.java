/*
 * Targets the world-generation random class but adds no fields, methods or injections, so it
 * changes nothing there.
 */
package net.talmetro.solaris.mixin;

import net.minecraft.world.level.levelgen.WorldgenRandom;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = WorldgenRandom.class, remap = false)
public class DummyMixin {
}
