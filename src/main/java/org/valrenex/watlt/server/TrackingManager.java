/*
 * Keeps one manager per server that polls Last.fm for each opted-in online player and pushes song
 * state to every client. tick starts polls on a fixed interval, and pollPlayer runs each request
 * off-thread and applies the answer back on the server thread. Player choices persist in
 * TrackingSavedData. Current songs and in-flight markers live only in memory, and one-shot flags
 * keep repeated failures from flooding the log.
 */
package org.valrenex.watlt.server;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

import org.valrenex.watlt.Config;
import org.valrenex.watlt.Watlt;
import org.valrenex.watlt.lastfm.LastFmClient;
import org.valrenex.watlt.model.SongInfo;
import org.valrenex.watlt.network.WatltNetwork;
import org.valrenex.watlt.network.packet.S2COpenPromptPacket;
import org.valrenex.watlt.network.packet.S2CSongStatePacket;

public class TrackingManager {

	/**
	 * get creates a manager lazily per server instance. Until remove is called, this map keeps the
	 * manager and its server referenced.
	 */
	private static final Map<MinecraftServer, TrackingManager> INSTANCES = new ConcurrentHashMap<>();

	private final MinecraftServer server;
	private final LastFmClient lastFmClient = new LastFmClient();
	private final Map<UUID, SongInfo> currentSongs = new ConcurrentHashMap<>();
	/**
	 * Marks players that have a request running; only the keys matter.
	 */
	private final Map<UUID, Boolean> inFlight = new ConcurrentHashMap<>();
	/**
	 * Holds the m_129921_ value at the last poll. It starts at 0, so with an interval of 100 the
	 * first poll runs once that value reaches 100.
	 */
	private long lastPollTick = 0L;
	private boolean warnedMissingApiKey = false;
	private boolean warnedRateLimited = false;
	private boolean firstApiRequestLogged = false;

	private TrackingManager(MinecraftServer server) {
		this.server = server;
	}

	public static TrackingManager get(MinecraftServer server) {
		return INSTANCES.computeIfAbsent(server, TrackingManager::new);
	}

	public static void remove(MinecraftServer server) {
		INSTANCES.remove(server);
	}

	/**
	 * Clears the in-memory songs and in-flight markers and re-arms every one-shot log message for
	 * a new run.
	 */
	public void onServerStarting() {
		currentSongs.clear();
		inFlight.clear();
		warnedMissingApiKey = false;
		warnedRateLimited = false;
		firstApiRequestLogged = false;
	}

	public void tick() {
		// If the last poll was at 200 and the interval is 100, nothing happens until the value
		// reaches 300.
		if (server.m_129921_() - lastPollTick < Config.pollIntervalTicks()) {
			return;
		}
		// The stamp is taken before the key check, so a missing key is also rechecked only once
		// per interval.
		lastPollTick = server.m_129921_();

		String apiKey = Config.lastfmApiKey();
		if (apiKey.isBlank()) {
			warnMissingApiKeyOnce();
			return;
		}
		warnedMissingApiKey = false;

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			TrackingSavedData.Preference pref = data().getPreference(player.m_20148_());
			// These are the same three checks as isTrackingEnabled; any other player is not
			// polled.
			if (!pref.decided() || !pref.enabled() || pref.lastfmUser().isBlank()) {
				continue;
			}
			pollPlayer(player, apiKey, pref.lastfmUser());
		}
	}

	public void onPlayerLoggedIn(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}

		TrackingSavedData.Preference pref = data().getPreference(serverPlayer.m_20148_());
		// Undecided players get the prompt but still receive the full state below.
		if (!pref.decided()) {
			WatltNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new S2COpenPromptPacket());
		}

		// The newcomer first gets every online player's state. Then all clients get the newcomer's
		// own state, including any song still held for them.
		syncFullStateTo(serverPlayer);
		broadcastSongState(serverPlayer.m_20148_(), pref.enabled(), pref.lastfmUser(), currentSongs.get(serverPlayer.m_20148_()));
	}

	public void onPlayerLoggedOut(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		UUID playerId = serverPlayer.m_20148_();
		// Dropping the marker lets a poll start as soon as the player is back. A request still
		// running when it returns is ignored, because the online check in pollPlayer no longer
		// finds this player.
		currentSongs.remove(playerId);
		inFlight.remove(playerId);
		broadcastSongState(playerId, false, "", null);
	}

	public void syncFullStateTo(Player target) {
		if (!(target instanceof ServerPlayer serverPlayer)) {
			return;
		}

		for (ServerPlayer online : server.m_6846_().m_11314_()) {
			TrackingSavedData.Preference pref = data().getPreference(online.m_20148_());
			SongInfo songInfo = currentSongs.get(online.m_20148_());
			WatltNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new S2CSongStatePacket(online.m_20148_(), pref.enabled(), pref.lastfmUser(), songInfo));
		}
	}

	public void applyTrackingChoice(ServerPlayer player, boolean allowTracking, String lastFmUser) {
		UUID playerId = player.m_20148_();
		// A denial is saved as decided, so no prompt is sent at the next login. The player's song
		// is also cleared for every client.
		if (!allowTracking) {
			data().setPreference(playerId, TrackingSavedData.Preference.denied());
			currentSongs.remove(playerId);
			broadcastSongState(playerId, false, "", null);
			player.m_213846_(Component.m_237113_("Last.fm tracking denied.").m_130940_(ChatFormatting.GRAY));
			return;
		}

		// A null or blank name is only answered with a message. Nothing is saved, so the earlier
		// preference stays.
		String cleanUser = lastFmUser == null ? "" : lastFmUser.trim();
		if (cleanUser.isBlank()) {
			player.m_213846_(Component.m_237113_("Enter a valid Last.fm username.").m_130940_(ChatFormatting.RED));
			return;
		}

		data().setPreference(playerId, TrackingSavedData.Preference.tracking(cleanUser));
		player.m_213846_(Component.m_237113_("Last.fm tracking enabled for user: " + cleanUser)
				.m_130940_(ChatFormatting.GREEN));
		broadcastSongState(playerId, true, cleanUser, currentSongs.get(playerId));
		// Polls at once instead of waiting for the next interval.
		pollPlayer(player, Config.lastfmApiKey(), cleanUser);
	}

	public Optional<SongInfo> getSong(UUID playerId) {
		return Optional.ofNullable(currentSongs.get(playerId));
	}

	public boolean isTrackingEnabled(UUID playerId) {
		TrackingSavedData.Preference pref = data().getPreference(playerId);
		return pref.decided() && pref.enabled() && !pref.lastfmUser().isBlank();
	}

	public Status getStatus(UUID playerId) {
		TrackingSavedData.Preference pref = data().getPreference(playerId);
		SongInfo song = currentSongs.get(playerId);
		boolean trackingActive = pref.decided() && pref.enabled() && !pref.lastfmUser().isBlank();
		long ticksSinceLastPoll = Math.max(0L, server.m_129921_() - lastPollTick);
		return new Status(
				pref.decided(),
				pref.enabled(),
				pref.lastfmUser(),
				trackingActive,
				Config.lastfmApiKey().isBlank(),
				Config.pollIntervalTicks(),
				ticksSinceLastPoll,
				inFlight.containsKey(playerId),
				song);
	}

	/**
	 * Fetches now-playing on a CompletableFuture worker and hands the outcome to server.execute.
	 * Every map and flag update after the request therefore runs on the server thread.
	 */
	private void pollPlayer(ServerPlayer player, String apiKey, String lastFmUser) {
		UUID playerId = player.m_20148_();
		// At most one outstanding request per player
		if (inFlight.putIfAbsent(playerId, true) != null) {
			return;
		}

		CompletableFuture.supplyAsync(() -> lastFmClient.fetchNowPlayingResult(apiKey, lastFmUser))
				.whenComplete((result, throwable) -> server.execute(() -> {
					// The marker is removed before any early return, so every outcome, failures
					// included, lets the next tick poll again.
					inFlight.remove(playerId);
					if (throwable != null) {
						logFirstApiRequestFailureOnce(player, lastFmUser,
								throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
						return;
					}
					if (result == null) {
						logFirstApiRequestFailureOnce(player, lastFmUser, "null result, maybe reconfigure API key?");
						return;
					}
					// Only the first request of a run is logged, whether it succeeded or failed.
					if (result.error() == LastFmClient.FetchError.NONE) {
						logFirstApiRequestSuccessOnce(player, lastFmUser, result.song().orElse(null));
					} else {
						String detail = result.detail();
						String reason = result.error().name()
								+ (detail == null || detail.isBlank() ? "" : " (" + detail + ")");
						logFirstApiRequestFailureOnce(player, lastFmUser, reason);
					}
					// A rate-limited result keeps the last known song rather than clearing it.
					if (result.isRateLimited()) {
						warnRateLimitedOnce(result.detail());
						return;
					}
					if (result.error() == LastFmClient.FetchError.NONE) {
						warnedRateLimited = false;
					}

					// Dropped once the player has left or opted out.
					if (!server.m_6846_().m_11314_().contains(player) || !isTrackingEnabled(playerId)) {
						return;
					}

					SongInfo previous = currentSongs.get(playerId);
					SongInfo next = result.song().orElse(null);
					// Broadcasts only on change. A track going from playing to paused counts as a
					// change, while a repeat of the same state sends nothing.
					if (!sameSong(previous, next)) {
						// ConcurrentHashMap rejects null values, so "no song" is stored as an
						// absent entry.
						if (next == null) {
							currentSongs.remove(playerId);
						} else {
							currentSongs.put(playerId, next);
						}
						broadcastSongState(playerId, true, lastFmUser, next);
					}
				}));
	}

	private void broadcastSongState(UUID playerId, boolean trackingEnabled, String lastFmUser, SongInfo songInfo) {
		// Sends to all clients, not only to the player concerned.
		WatltNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
				new S2CSongStatePacket(playerId, trackingEnabled, lastFmUser, songInfo));
	}

	private void warnMissingApiKeyOnce() {
		if (warnedMissingApiKey) {
			return;
		}
		warnedMissingApiKey = true;
		Watlt.LOGGER.warn("WATLT: lastfmApiKey is empty. Please configure it in the config file and restart server.");
	}

	private void warnRateLimitedOnce(String detail) {
		if (warnedRateLimited) {
			return;
		}
		warnedRateLimited = true;
		if (detail == null || detail.isBlank()) {
			Watlt.LOGGER.warn("WATLT: Last.fm API rate limit reached. Song updates may be stale until requests are accepted again.");
			return;
		}
		Watlt.LOGGER.warn("WATLT: Last.fm API rate limit reached ({}). Song updates may be stale until requests are accepted again.", detail);
	}

	private void logFirstApiRequestSuccessOnce(ServerPlayer player, String lastFmUser, SongInfo songInfo) {
		if (firstApiRequestLogged) {
			return;
		}
		firstApiRequestLogged = true;

		String playerName = player.m_36316_().getName();
		if (songInfo == null) {
			Watlt.LOGGER.info("WATLT: First Last.fm request succeeded for player '{}' (user '{}'). No current track returned.",
					playerName, lastFmUser);
			return;
		}

		Watlt.LOGGER.info("WATLT: First Last.fm request succeeded for player '{}' (user '{}'): {}, good!",
				playerName, lastFmUser, songInfo.shortText(80));
	}

	private void logFirstApiRequestFailureOnce(ServerPlayer player, String lastFmUser, String reason) {
		// This shares firstApiRequestLogged with the success log, so at most one of the two fires
		// per run.
		if (firstApiRequestLogged) {
			return;
		}
		firstApiRequestLogged = true;

		String playerName = player.m_36316_().getName();
		String failureReason = reason == null || reason.isBlank() ? "unknown error" : reason;
		Watlt.LOGGER.warn("WATLT: First Last.fm request failed for player '{}' (user '{}'): {}",
				playerName, lastFmUser, failureReason);
	}

	/**
	 * Two nulls match and one null never does. Artist, title and trackUrl are compared with
	 * equals, so they must be non-null whenever both songs exist.
	 */
	private boolean sameSong(SongInfo a, SongInfo b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.artist().equals(b.artist())
				&& a.title().equals(b.title())
				&& a.trackUrl().equals(b.trackUrl())
				&& a.paused() == b.paused();
	}

	/**
	 * Preferences live in the overworld's saved data, so every caller of data() throws
	 * IllegalStateException while m_129783_ returns null.
	 */
	private TrackingSavedData data() {
		ServerLevel overworld = server.m_129783_();
		if (overworld == null) {
			throw new IllegalStateException("Overworld is not loaded");
		}
		return TrackingSavedData.get(overworld);
	}

	/**
	 * A snapshot returned by getStatus. trackingActive repeats the isTrackingEnabled check.
	 * ticksSinceLastPoll is the same for every player because each tick polls all players
	 * together.
	 */
	public record Status(
			boolean decided,
			boolean enabled,
			String lastFmUser,
			boolean trackingActive,
			boolean apiKeyMissing,
			int pollIntervalTicks,
			long ticksSinceLastPoll,
			boolean pollInFlight,
			SongInfo currentSong
	) {
	}
}
