// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.UUID;

public class CompoundTag implements Tag {
	private final HashMap<String, Object> tags = new HashMap<>();

	@Override
	public byte m_7060_() {
		return 10;
	}

	public Tag m_128365_(String key, Tag value) {
		return tags.put(key, value) instanceof Tag old ? old : null;
	}

	public void m_128359_(String key, String value) {
		tags.put(key, value);
	}

	public void m_128379_(String key, boolean value) {
		tags.put(key, (byte) (value ? 1 : 0));
	}

	/**
	 * The UUID is kept here as one object; Minecraft stores it as an array of four ints.
	 */
	public void m_128362_(String key, UUID id) {
		tags.put(key, id);
	}

	public String m_128461_(String key) {
		return tags.get(key) instanceof String value ? value : "";
	}

	public boolean m_128471_(String key) {
		return tags.get(key) instanceof Byte value && value != 0;
	}

	public UUID m_128342_(String key) {
		if (!(tags.get(key) instanceof UUID id)) {
			throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
		}
		return id;
	}

	/** The list under key when its entries have the given type id, else a new empty list. */
	public ListTag m_128437_(String key, int type) {
		if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type)) {
			return list;
		}
		return new ListTag();
	}
}
