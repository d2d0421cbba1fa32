// Stand-in (host stub) for Minecraft's ServerAdvancementManager: the advancements this server knows.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /** Host setup: declares an advancement. */
    public Advancement add(ResourceLocation id) {
        return advancements.computeIfAbsent(id, Advancement::new);
    }
}
