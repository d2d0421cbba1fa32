// Stand-in (host stub) for Forge's Dist: which side a piece of code belongs to.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
