// Stand-in (host stub) for Minecraft's AdvancementProgress: whether a player has completed an advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    /** isDone */
    public boolean m_8193_() {
        return done;
    }

    public void complete() {
        done = true;
    }
}
