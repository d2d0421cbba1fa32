package net.talmetro.solaris.client.render;

/** Outline of the minimap HUD. */
public enum MinimapShape { CIRCLE, SQUARE }
