/*
 * Keeps three kinds of per-UUID settings: feature states keyed by token and Key (dimension plus
 * feature name), per-player sets of switched-off feature names, and a set of hidden players. Reads
 * fall back to ENABLED, not switched off and not hidden when nothing is stored, so callers see no
 * difference between a missing entry and the default. Every mutator calls m_77762_ after it
 * changes the maps; the switch and hidden setters call it only when the collection really changed.
 * m_7176_ writes each map as a list of compound entries, and load reads those lists back into a
 * fresh instance.
 */
package net.talmetro.solaris.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.talmetro.solaris.api.SolarisFeatureState;

/**
 * Feature states per owner token (a guild, or a player without one), dimension and feature, plus the
 * per-player feature switches and hidden-from-map flags of {@link SolarisServerAPI}. Stored on the
 * overworld's saved-data.
 */
public class SolarisFeatureStateData extends SavedData {

    /**
     * get passes this name to m_164861_, together with load and the no-argument constructor.
     */
    private static final String SAVE_KEY = "solaris_feature_states";

    /** Where a state applies. */
    public record Key(ResourceLocation dimension, String feature) {}

    /**
     * Linked maps keep insertion order, so states(token) and m_7176_ list entries in the order
     * their Keys were first set. A later set of the same Key replaces the value and keeps its
     * position.
     */
    private final Map<UUID, Map<Key, SolarisFeatureState>> states = new LinkedHashMap<>();
    /**
     * A feature name in a player's set means that switch is off, and a missing name means it is
     * on.
     */
    private final Map<UUID, Set<String>> switchedOff = new LinkedHashMap<>();
    private final Set<UUID> hidden = new LinkedHashSet<>();

    /**
     * Callers in this document pass the server's m_129783_ level, so all of them share the one
     * instance stored there.
     */
    public static SolarisFeatureStateData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(SolarisFeatureStateData::load, SolarisFeatureStateData::new, SAVE_KEY);
    }

    /** The stored state, or ENABLED when none is stored. */
    public SolarisFeatureState get(UUID token, ResourceLocation dimension, String feature) {
        // Both lookups have empty defaults, so a token with no map and a token without this Key
        // both give ENABLED. isExplicit is therefore the only way to tell a stored ENABLED from no
        // entry at all.
        return states.getOrDefault(token, Map.of()).getOrDefault(new Key(dimension, feature), SolarisFeatureState.ENABLED);
    }

    /** Whether a state is stored for this token, dimension and feature. */
    public boolean isExplicit(UUID token, ResourceLocation dimension, String feature) {
        return states.getOrDefault(token, Map.of()).containsKey(new Key(dimension, feature));
    }

    public void set(UUID token, ResourceLocation dimension, String feature, SolarisFeatureState state) {
        // Storing ENABLED still creates an entry, which isExplicit then reports and m_7176_ saves.
        states.computeIfAbsent(token, t -> new LinkedHashMap<>()).put(new Key(dimension, feature), state);
        m_77762_();
    }

    /** Every state stored for a token. */
    public Map<Key, SolarisFeatureState> states(UUID token) {
        // Returns a new map, so a caller such as syncToClient can iterate over it or change it
        // without touching the stored one.
        return new LinkedHashMap<>(states.getOrDefault(token, Map.of()));
    }

    public boolean isSwitchedOff(UUID player, String feature) {
        return switchedOff.getOrDefault(player, Set.of()).contains(feature);
    }

    public void setSwitchedOff(UUID player, String feature, boolean off) {
        Set<String> features = switchedOff.computeIfAbsent(player, p -> new LinkedHashSet<>());
        // add and remove both return whether the set changed, so m_77762_ runs only on a real
        // change; switching off a feature that is already off does nothing.
        if (off ? features.add(feature) : features.remove(feature)) m_77762_();
    }

    public boolean isHidden(UUID player) {
        return hidden.contains(player);
    }

    public void setHidden(UUID player, boolean hide) {
        // Uses the same changed-only rule as setSwitchedOff: hiding a player who is already hidden
        // does not call m_77762_.
        if (hide ? hidden.add(player) : hidden.remove(player)) m_77762_();
    }

    private static SolarisFeatureStateData load(CompoundTag tag) {
        SolarisFeatureStateData data = new SolarisFeatureStateData();
        ListTag list = tag.m_128437_("States", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            ResourceLocation dimension = ResourceLocation.m_135820_(c.m_128461_("Dimension"));
            // parse turns a name that is not a SolarisFeatureState constant into null instead of
            // throwing, and the check below drops the entry on that null.
            SolarisFeatureState state = parse(c.m_128461_("State"));
            // An entry that no longer parses is dropped, so the feature falls back to ENABLED.
            if (!c.m_128403_("Token") || dimension == null || state == null) continue;
            // Entries for one token go into one linked map in list order. If a Key repeats, the
            // later State wins.
            data.states.computeIfAbsent(c.m_128342_("Token"), t -> new LinkedHashMap<>())
                    .put(new Key(dimension, c.m_128461_("Feature")), state);
        }
        ListTag off = tag.m_128437_("SwitchedOff", 10);
        for (int i = 0; i < off.size(); i++) {
            CompoundTag c = off.m_128728_(i);
            // A SwitchedOff entry only needs a Player, and repeated features for one player
            // collapse into the set.
            if (c.m_128403_("Player")) data.switchedOff.computeIfAbsent(c.m_128342_("Player"), p -> new LinkedHashSet<>()).add(c.m_128461_("Feature"));
        }
        ListTag hiddenList = tag.m_128437_("Hidden", 10);
        for (int i = 0; i < hiddenList.size(); i++) {
            CompoundTag c = hiddenList.m_128728_(i);
            if (c.m_128403_("Player")) data.hidden.add(c.m_128342_("Player"));
        }
        return data;
    }

    /**
     * valueOf matches the exact constant name, case included, which is the form name() writes in
     * m_7176_. Any other string raises IllegalArgumentException, which is turned into null.
     */
    private static SolarisFeatureState parse(String name) {
        try {
            return SolarisFeatureState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Flattens the nested map into one entry per token and Key. Each entry holds Token,
        // Dimension in its toString form, Feature, and the State's name(), which are the forms
        // load reads back through m_135820_ and parse.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Map<Key, SolarisFeatureState>> token : states.entrySet()) {
            for (Map.Entry<Key, SolarisFeatureState> e : token.getValue().entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("Token", token.getKey());
                c.m_128359_("Dimension", e.getKey().dimension().toString());
                c.m_128359_("Feature", e.getKey().feature());
                c.m_128359_("State", e.getValue().name());
                list.add(c);
            }
        }
        tag.m_128365_("States", list);
        ListTag off = new ListTag();
        // A player whose set is empty writes no entries here, so after a reload that player has no
        // SwitchedOff set at all.
        for (Map.Entry<UUID, Set<String>> player : switchedOff.entrySet()) {
            for (String feature : player.getValue()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("Player", player.getKey());
                c.m_128359_("Feature", feature);
                off.add(c);
            }
        }
        tag.m_128365_("SwitchedOff", off);
        ListTag hiddenList = new ListTag();
        for (UUID player : hidden) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Player", player);
            hiddenList.add(c);
        }
        tag.m_128365_("Hidden", hiddenList);
        return tag;
    }
}
