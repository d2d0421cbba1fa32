// Stand-in (host stub) for Minecraft's PlayerAdvancements: one player's progress; awarding posts Forge's
// AdvancementEarnEvent.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
    }

    /** Host setup: completes an advancement for the player. */
    public void award(Advancement advancement) {
        AdvancementProgress p = m_135996_(advancement);
        if (p.m_8193_()) return;
        // Completes all at once; Minecraft awards one criterion a call, with Forge's
        // AdvancementProgressEvent, rewards and announcement.
        p.complete();
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
    }
}
