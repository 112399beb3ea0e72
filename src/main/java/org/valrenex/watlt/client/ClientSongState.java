package org.valrenex.watlt.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

import org.valrenex.watlt.model.SongInfo;

/**
 * The client's copy of every tracked player's state, kept from S2CSongStatePacket.
 */
public final class ClientSongState {

	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

	private ClientSongState() {}

	/**
	 * Tracking off drops the player; otherwise the user and song (null when idle) replace the old
	 * state.
	 */
	public static void apply(UUID playerId, boolean trackingEnabled, String lastFmUser, SongInfo songInfo) {
		if (!trackingEnabled) {
			STATES.remove(playerId);
			return;
		}
		STATES.put(playerId, new State(lastFmUser, songInfo));
	}

	public static State get(UUID playerId) {
		return STATES.get(playerId);
	}

	public static void openTrackingPrompt() {
		Minecraft.m_91087_().m_91152_(new TrackingPromptScreen());
	}

	public record State(String lastFmUser, SongInfo song) {
	}
}
