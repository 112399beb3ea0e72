/*
 * Stores each player's tracking decision and Last.fm username by UUID as saved data, which
 * TrackingManager reaches through the overworld. get loads or creates the instance under one fixed
 * name, and setPreference calls m_77762_ after each change. load and m_7176_ convert between the
 * map and a list of compound tags under the key "entries", using the same four field keys on both
 * sides.
 */
package org.valrenex.watlt.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TrackingSavedData extends SavedData {

	private static final String DATA_NAME = "watlt_tracking_preferences";
	private final Map<UUID, Preference> preferences = new HashMap<>();

	public static TrackingSavedData get(ServerLevel level) {
		return level.m_8895_().m_164861_(TrackingSavedData::load, TrackingSavedData::new, DATA_NAME);
	}

	public Preference getPreference(UUID uuid) {
		// Unknown players get Preference.unset() without it being stored, so only explicit choices
		// are kept.
		return preferences.getOrDefault(uuid, Preference.unset());
	}

	public void setPreference(UUID uuid, Preference preference) {
		preferences.put(uuid, preference);
		this.m_77762_();
	}

	public static TrackingSavedData load(CompoundTag tag) {
		TrackingSavedData data = new TrackingSavedData();
		// 10 is the NBT type id of CompoundTag
		ListTag list = tag.m_128437_("entries", 10);
		// Non-compound entries are skipped. The keys read here must match those written in
		// m_7176_.
		for (Tag entryTag : list) {
			if (!(entryTag instanceof CompoundTag entry)) {
				continue;
			}
			UUID uuid = entry.m_128342_("uuid");
			boolean decided = entry.m_128471_("decided");
			boolean enabled = entry.m_128471_("enabled");
			String user = entry.m_128461_("lastfm");
			data.preferences.put(uuid, new Preference(decided, enabled, user));
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		// Writes one compound tag per stored player, in map iteration order.
		for (Map.Entry<UUID, Preference> entry : preferences.entrySet()) {
			CompoundTag t = new CompoundTag();
			t.m_128362_("uuid", entry.getKey());
			t.m_128379_("decided", entry.getValue().decided());
			t.m_128379_("enabled", entry.getValue().enabled());
			t.m_128359_("lastfm", entry.getValue().lastfmUser());
			list.add(t);
		}
		tag.m_128365_("entries", list);
		return tag;
	}

	/**
	 * Here decided false means no answer yet. In these factory methods, enabled is true only
	 * together with decided.
	 */
	public record Preference(boolean decided, boolean enabled, String lastfmUser) {
		public static Preference unset() {
			return new Preference(false, false, "");
		}

		public static Preference denied() {
			return new Preference(true, false, "");
		}

		public static Preference tracking(String user) {
			// Maps null to empty and trims, so a name stored through this method is never null.
			return new Preference(true, true, user == null ? "" : user.trim());
		}
	}

}
