/*
 * Records which named gates were granted to each token UUID and persists them through the level's
 * saved-data under SAVE_KEY. The saved form is a compound whose keys are token UUID strings and
 * whose values are lists of string tags. grant and revoke mark the data changed only when the set
 * actually changed; has and list only read.
 */
package net.talmetro.solaris.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Manually granted gates per token UUID. Stored on the overworld's saved-data.
 */
public class ManualGateData extends SavedData {

    private static final String SAVE_KEY = "solaris_manual_gates";

    private final Map<UUID, Set<String>> byToken = new LinkedHashMap<>();

    public static ManualGateData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(ManualGateData::load, ManualGateData::new, SAVE_KEY);
    }

    private static ManualGateData load(CompoundTag tag) {
        ManualGateData data = new ManualGateData();
        for (String key : tag.m_128431_()) {
            UUID token;
            try {
                // Keys that don't parse as UUIDs are skipped, so they disappear at the next save.
                token = UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            Set<String> gates = new LinkedHashSet<>();
            // 8 = string tag type
            for (Tag entry : tag.m_128437_(key, 8)) {
                // Duplicate gate strings collapse into one set entry, in first-seen order.
                gates.add(entry.m_7916_());
            }
            data.byToken.put(token, gates);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Map.Entry<UUID, Set<String>> entry : byToken.entrySet()) {
            ListTag list = new ListTag();
            for (String gate : entry.getValue()) {
                list.add(StringTag.m_129297_(gate));
            }
            tag.m_128365_(entry.getKey().toString(), list);
        }
        return tag;
    }

    public boolean has(UUID token, String gate) {
        Set<String> gates = byToken.get(token);
        return gates != null && gates.contains(gate);
    }

    public boolean grant(UUID token, String gate) {
        // Creates the token's set on demand. Granting a gate already held returns false and leaves
        // the data unmarked.
        boolean added = byToken.computeIfAbsent(token, t -> new LinkedHashSet<>()).add(gate);
        if (added) {
            m_77762_();
        }
        return added;
    }

    public boolean revoke(UUID token, String gate) {
        Set<String> gates = byToken.get(token);
        // The token's set is kept after its last gate is removed, so it saves as an empty list.
        boolean removed = gates != null && gates.remove(gate);
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public Set<String> list(UUID token) {
        Set<String> gates = byToken.get(token);
        // Returns a copy in grant order; an unknown token gives an empty immutable set.
        return gates == null ? Set.of() : new LinkedHashSet<>(gates);
    }
}
