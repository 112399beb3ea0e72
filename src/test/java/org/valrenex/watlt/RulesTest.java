/*
 * Checks edge cases: reply swaps Harness.answer for a fixed HTTP status and body to test how
 * LastFmClient maps each reply, and the rest cover cutting song text, packet round-trips,
 * rate-limited polls and replies arriving after a player left or opted out.
 */
package org.valrenex.watlt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.valrenex.watlt.Harness.player;
import static org.valrenex.watlt.Harness.seen;
import static org.valrenex.watlt.Harness.tickUntil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.valrenex.watlt.lastfm.LastFmClient;
import org.valrenex.watlt.lastfm.LastFmClient.FetchError;
import org.valrenex.watlt.model.SongInfo;
import org.valrenex.watlt.network.packet.S2CSongStatePacket;
import org.valrenex.watlt.server.TrackingManager;
import standin.ExampleServer;

class RulesTest {
	@TempDir
	Path world;

	private static LastFmClient.FetchResult reply(int status, String body) {
		Harness.answer = exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		};
		// Restored in finally, so a throwing fetch cannot leave later requests on the fixed reply.
		try {
			return new LastFmClient().fetchNowPlayingResult("k", "rj");
		} finally {
			Harness.answer = Harness.LASTFM;
		}
	}

	@Test
	void lastFmClientMapsEveryReply() {
		int requests = Harness.LASTFM.requests.get();
		// A blank key or null user is refused before any request, so the count stays put.
		assertEquals(FetchError.INVALID_REQUEST, new LastFmClient().fetchNowPlayingResult(" ", "rj").error());
		assertEquals(FetchError.INVALID_REQUEST, new LastFmClient().fetchNowPlayingResult("k", null).error());
		assertEquals(requests, Harness.LASTFM.requests.get());

		// 429 and Last.fm error 29 both count as rate limits; 500 is an HTTP error, error 6 keeps
		// its message, and a non-JSON body is a network error.
		assertTrue(reply(429, "").isRateLimited());
		assertTrue(reply(200, "{\"error\":29,\"message\":\"m\"}").isRateLimited());
		assertEquals(FetchError.HTTP_ERROR, reply(500, "{}").error());
		assertEquals("Last.fm error 6: User not found", reply(200, "{\"error\":6,\"message\":\"User not found\"}").detail());
		assertEquals(FetchError.NETWORK_ERROR, reply(200, "<html>").error());
		assertEquals(Optional.empty(), reply(200, "{\"recenttracks\":{\"track\":[]}}").song());
		// A lone track object is read like an array: missing artist and URL become empty, the
		// blank image is skipped for "a", and no nowplaying means paused.
		assertEquals(Optional.of(new SongInfo("", "T", "", "", "a", true)),
				reply(200, "{\"recenttracks\":{\"track\":{\"name\":\"T\",\"image\":[{\"#text\":\"a\"},{\"#text\":\" \"}]}}}").song());
	}

	@Test
	void songTextIsCutWithAnEllipsisAndPacketsRoundTrip() {
		SongInfo song = new SongInfo("Band", "A long title", "", "u", "", false);
		// The full text has 19 characters; a limit of 11 keeps 10 and adds the ellipsis, while 19
		// fits unchanged.
		assertEquals("Band - A l\u2026", song.shortText(11));
		assertEquals("Band - A long title", song.shortText(19));
		for (S2CSongStatePacket packet : List.of(new S2CSongStatePacket(UUID.randomUUID(), true, "rj", song),
				new S2CSongStatePacket(UUID.randomUUID(), false, "", null))) {
			FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
			S2CSongStatePacket.encode(packet, buf);
			assertEquals(packet, S2CSongStatePacket.decode(buf));
		}
	}

	@Test
	void rateLimitedPollKeepsTheSong() throws Exception {
		ExampleServer host = Harness.start(world, "k", 2);
		host.handle("join Steve");
		host.handle("Steve /lastfm set rj");
		tickUntil(host, () -> seen(host, "Steve", "songInfo=SongInfo") == 1);
		// A 0-per-minute limit should get later polls refused as rate-limited; the data also turns
		// paused, so a poll that got through would broadcast a second state.
		Harness.data(false, 0);
		int requests = Harness.LASTFM.requests.get();
		tickUntil(host, () -> Harness.LASTFM.requests.get() > requests + 2);
		assertEquals(1, seen(host, "Steve", "songInfo=SongInfo"));
		assertTrue(TrackingManager.get(host.server).getSong(player(host, "Steve").m_20148_()).isPresent());
	}

	@Test
	void aReplyAfterLeaveOrDenyIsDropped() throws Exception {
		// A 1000-tick interval keeps only the poll started at opt-in inside the wait, and its
		// reply lands after Alex left.
		ExampleServer host = Harness.start(world, "k", 1000);
		host.handle("join Alex");
		UUID alex = player(host, "Alex").m_20148_();
		int requests = Harness.LASTFM.requests.get();
		host.handle("Alex /lastfm set rj");
		host.handle("leave Alex");
		tickUntil(host, () -> Harness.LASTFM.requests.get() > requests);
		host.handle("join Steve");
		host.handle("Steve /lastfm set rj");
		host.handle("Steve /lastfm deny");
		UUID steve = player(host, "Steve").m_20148_();
		TrackingManager manager = TrackingManager.get(host.server);
		// Steve opts in and denies at once; once his poll has finished, neither player may hold a
		// song.
		tickUntil(host, () -> !manager.getStatus(steve).pollInFlight());
		assertTrue(manager.getSong(alex).isEmpty() && manager.getSong(steve).isEmpty());
	}
}
