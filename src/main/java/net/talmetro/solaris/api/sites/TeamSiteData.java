package net.talmetro.solaris.api.sites;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent per-team registry of discovered world sites, grouped by team.
 *
 * <p>State lives in the overworld's data storage. {@link #registerSite} is the API other
 * mods use to add their own discoveries.</p>
 */
public class TeamSiteData extends SavedData {

    private static final String DATA_NAME = "solaris_team_sites";

    /** A discovered site: dimension id and position. */
    public record Site(String dimension, int x, int y, int z) {

        public BlockPos pos() {
            return new BlockPos(x, y, z);
        }
    }

    private final Map<UUID, Map<String, Site>> byTeam = new HashMap<>();

    public static TeamSiteData get(ServerLevel level) {
        // Always resolves to the overworld's storage, so every dimension shares one instance.
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(TeamSiteData::load, TeamSiteData::new, DATA_NAME);
    }

    /**
     * Register a discovered site for a team. {@code kind} groups related sites (e.g.
     * {@code "installation"}, {@code "ruin"}, {@code "encounter"}) and the dimension+position
     * make the key unique per kind, so re-registering is idempotent.
     */
    public static void registerSite(ServerLevel level, UUID team, String kind, BlockPos pos) {
        TeamSiteData data = get(level);
        String dimension = level.m_46472_().m_135782_().toString();
        // The key combines kind, dimension and the value of m_121878_. Different kinds at the same
        // position therefore stay separate entries.
        String id = kind + "/" + dimension + "/" + pos.m_121878_();
        // LinkedHashMap keeps each team's sites in registration order, and save and load preserve
        // that order.
        Map<String, Site> sites = data.byTeam.computeIfAbsent(team, t -> new LinkedHashMap<>());
        Site previous = sites.put(id, new Site(dimension, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        // m_77762_ is called only when the key is new. Re-registering the same site replaces it
        // without calling it.
        if (previous == null) data.m_77762_();
    }

    /** Sites a team has registered, keyed by the unique discovery id. */
    public Map<String, Site> forTeam(UUID team) {
        // Returns the stored map when the team has sites, otherwise an immutable empty map.
        // Changes should go through registerSite or remove so that m_77762_ is called.
        return byTeam.getOrDefault(team, Map.of());
    }

    /** Remove a discovered site. */
    public void remove(UUID team, String id) {
        Map<String, Site> sites = byTeam.get(team);
        if (sites != null && sites.remove(id) != null) {
            m_77762_();
        }
    }

    public static TeamSiteData load(CompoundTag nbt) {
        TeamSiteData data = new TeamSiteData();
        // 10 is the compound tag type
        ListTag teams = nbt.m_128437_("Teams", 10);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.m_128728_(i);
            // A team entry failing this check is dropped together with all its sites.
            if (!t.m_128403_("Team")) continue;
            Map<String, Site> sites = new LinkedHashMap<>();
            ListTag list = t.m_128437_("Sites", 10);
            for (int j = 0; j < list.size(); j++) {
                CompoundTag s = list.m_128728_(j);
                // If the same Key appears twice, the later entry wins.
                sites.put(s.m_128461_("Key"), new Site(s.m_128461_("Dimension"), s.m_128451_("X"), s.m_128451_("Y"), s.m_128451_("Z")));
            }
            // If the same team UUID appears twice, the later entry replaces the earlier one.
            data.byTeam.put(t.m_128342_("Team"), sites);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag teams = new ListTag();
        // byTeam is a HashMap, so teams are written in no fixed order. Only the order within each
        // team is stable.
        for (Map.Entry<UUID, Map<String, Site>> team : byTeam.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Team", team.getKey());
            ListTag list = new ListTag();
            for (Map.Entry<String, Site> site : team.getValue().entrySet()) {
                CompoundTag s = new CompoundTag();
                s.m_128359_("Key", site.getKey());
                s.m_128359_("Dimension", site.getValue().dimension());
                s.m_128405_("X", site.getValue().x());
                s.m_128405_("Y", site.getValue().y());
                s.m_128405_("Z", site.getValue().z());
                list.add(s);
            }
            t.m_128365_("Sites", list);
            teams.add(t);
        }
        nbt.m_128365_("Teams", teams);
        return nbt;
    }
}
