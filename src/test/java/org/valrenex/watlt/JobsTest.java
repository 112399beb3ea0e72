/*
 * Drives an ExampleServer in a fresh temporary world with text commands such as "join Steve",
 * "Steve /lastfm set rj" or "stop", then checks what each simulated client or the console was
 * shown and what TrackingManager holds. steveTracked is the shared setup: key "k", a 5-tick
 * interval, and Steve opted in as rj with his first song state received.
 */
package org.valrenex.watlt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.valrenex.watlt.Harness.player;
import static org.valrenex.watlt.Harness.seen;
import static org.valrenex.watlt.Harness.tickUntil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.valrenex.watlt.client.ClientSongState;
import org.valrenex.watlt.lastfm.LastFmClient;
import org.valrenex.watlt.model.SongInfo;
import org.valrenex.watlt.server.TrackingManager;
import standin.ExampleServer;

/** One test a job, through the example server as it joins the mod. */
class JobsTest {
	/**
	 * The /getsong track link as the client logs it: URL text, then style and click target.
	 */
	private static final String LINK = "https://last.fm/t/1 [AQUA] [underlined] [link https://last.fm/t/1]";

	@TempDir
	Path world;

	private ExampleServer steveTracked() throws Exception {
		ExampleServer host = Harness.start(world, "k", 5);
		host.handle("join Steve");
		host.handle("Steve /lastfm set rj");
		// Waits for exactly one song state naming Band, so the first poll has been broadcast.
		tickUntil(host, () -> seen(host, "Steve", "songInfo=SongInfo[artist=Band") == 1);
		return host;
	}

	@Test
	void modStartWritesTheDefaultConfigAndRegistersCommandsAndEvents() throws Exception {
		// Built without Harness.start, so no config file exists and the mod writes the defaults
		// compared below.
		ExampleServer host = new ExampleServer(world);
		assertEquals("# Last.fm API key; tracking stays off while it is empty.\nlastfmApiKey = \"\"\n"
				+ "# Server ticks between two Last.fm polls (20 ticks = 1 second).\npollIntervalTicks = 200\n",
				Files.readString(world.resolve("serverconfig/watlt-server.toml")).strip() + "\n");
		// The console is no player, so /lastfm status fails for it.
		host.handle("/lastfm status");
		assertEquals(List.of("failure: Only players can use /lastfm status."), host.server.consoleShown);
		host.handle("join Steve");
		assertEquals(1, seen(host, "Steve", "packet S2COpenPromptPacket"));
	}

	@Test
	void configReadsTheFileAndKeepsTheIntervalAtLeastOne() throws Exception {
		// Interval 0 is written to hit the range check, while the key loads as written.
		Harness.start(world, "abc", 0);
		assertEquals("abc", Config.lastfmApiKey());
		assertEquals(200, Config.pollIntervalTicks());
	}

	@Test
	void lastfmSetOptsInAndEveryClientGetsTheSong() throws Exception {
		ExampleServer host = Harness.start(world, "k", 5);
		host.handle("join Steve");
		host.handle("join Alex");
		host.handle("Steve /lastfm set rj");
		assertEquals(1, seen(host, "Steve", "chat: Last.fm tracking enabled for user: rj [GREEN]"));
		// Alex never opted in yet receives Steve's song, so states go to every client.
		tickUntil(host, () -> seen(host, "Alex", "trackingEnabled=true, lastFmUser=rj, songInfo=SongInfo[artist=Band") == 1);
	}

	@Test
	void lastfmDenyOptsOutAndDropsTheSong() throws Exception {
		ExampleServer host = steveTracked();
		// Counted before deny so the check demands exactly one new off-state, whatever came
		// earlier.
		long offStates = seen(host, "Steve", "trackingEnabled=false, lastFmUser=, songInfo=null");
		host.handle("Steve /lastfm deny");
		assertEquals(1, seen(host, "Steve", "chat: Last.fm tracking denied. [GRAY]"));
		assertEquals(offStates + 1, seen(host, "Steve", "trackingEnabled=false, lastFmUser=, songInfo=null"));
		assertFalse(TrackingManager.get(host.server).getSong(player(host, "Steve").m_20148_()).isPresent());
	}

	@Test
	void lastfmStatusShowsSevenLines() throws Exception {
		ExampleServer host = steveTracked();
		host.handle("Steve /lastfm status");
		List<String> shown = player(host, "Steve").client.shown;
		// Only a prefix is compared, as the last-poll time varies; the song line is checked alone.
		assertTrue(shown.subList(shown.size() - 7, shown.size()).toString().startsWith("[chat: Last.fm status: enabled, chat: Username: rj, "
				+ "chat: API key: configured, chat: Tracking active: yes, chat: Polling: every 5 ticks, last poll "));
		assertEquals("chat: Current song: Band - Song", shown.get(shown.size() - 1));
	}

	@Test
	void getsongLinksTheTrackOrSaysWhy() throws Exception {
		ExampleServer host = steveTracked();
		host.handle("join Alex");
		host.handle("join Nora");
		host.handle("Alex /getsong Steve");
		assertEquals(1, seen(host, "Alex", "chat: Steve is listening: " + LINK));
		// Once the track stops playing, the next poll broadcasts paused=true and /getsong says
		// "last played" instead of "is listening".
		Harness.data(false, 1000);
		tickUntil(host, () -> seen(host, "Alex", "paused=true") == 1);
		host.handle("Alex /getsong Steve");
		assertEquals(1, seen(host, "Alex", "chat: Steve last played: " + LINK));

		host.handle("Nora /lastfm set quiet");
		host.handle("Alex /lastfm set nourl");
		tickUntil(host, () -> seen(host, "Alex", "lastFmUser=nourl, songInfo=SongInfo") == 1);
		// Console runs collect failures in consoleShown in order: quiet has no track, nourl's
		// track has no URL, Alex then denies, and Nobody matches no player.
		host.handle("/getsong Nora");
		host.handle("/getsong Alex");
		host.handle("Alex /lastfm deny");
		host.handle("/getsong Alex");
		host.handle("/getsong Nobody");
		assertEquals(List.of("failure: Nora is not listening right now.", "failure: Alex has no track URL.",
				"failure: Alex denied or disabled tracking.", "failure: No player was found"), host.server.consoleShown);
	}

	@Test
	void loginPromptAllowAndDenyFromTheScreen() throws Exception {
		ExampleServer host = Harness.start(world, "k", 5);
		host.handle("join Steve");
		host.handle("Steve click Allow");
		host.tick();
		// An empty Allow is refused, yet the screen has closed, since the button closes it right
		// after sending.
		assertEquals(1, seen(host, "Steve", "chat: Enter a valid Last.fm username. [RED]"));
		assertEquals(1, seen(host, "Steve", "screen closed"));
		host.handle("leave Steve");
		host.handle("join Steve");
		// The refused Allow recorded no decision, so rejoining brings the prompt back.
		assertEquals(1, seen(host, "Steve", "packet S2COpenPromptPacket"));
		host.handle("Steve type " + "r".repeat(70));
		// Seventy typed characters are cut to the field's 64-character limit.
		assertEquals(1, seen(host, "Steve", "field \"" + "r".repeat(64) + "\""));
		host.handle("Steve type rj");
		host.handle("Steve click Allow");
		host.tick();
		assertEquals(1, seen(host, "Steve", "chat: Last.fm tracking enabled for user: rj [GREEN]"));
		assertEquals(1, seen(host, "Steve", "screen closed"));

		host.handle("join Alex");
		host.handle("Alex click Deny");
		host.tick();
		assertEquals(1, seen(host, "Alex", "chat: Last.fm tracking denied. [GRAY]"));
	}

	@Test
	void pollingKeepsTheIntervalAndBroadcastsOnlyChanges() throws Exception {
		ExampleServer host = steveTracked();
		TrackingManager manager = TrackingManager.get(host.server);
		UUID steve = player(host, "Steve").m_20148_();
		// After a poll resets the counter, it must rise 1 to 4 and return to 0 on the fifth tick:
		// one poll per 5 ticks.
		tickUntil(host, () -> manager.getStatus(steve).ticksSinceLastPoll() == 0);
		for (int tick = 1; tick < 5; tick++) {
			host.tick();
			assertEquals(tick, manager.getStatus(steve).ticksSinceLastPoll());
		}
		host.tick();
		assertEquals(0, manager.getStatus(steve).ticksSinceLastPoll());
		// Two more polls of the unchanged track must add no second song state; only changes are
		// broadcast.
		int requests = Harness.LASTFM.requests.get();
		tickUntil(host, () -> Harness.LASTFM.requests.get() >= requests + 2);
		assertEquals(1, seen(host, "Steve", "songInfo=SongInfo"));

		// The paused track is a change, so it brings the second state, with paused=true.
		Harness.data(false, 1000);
		tickUntil(host, () -> seen(host, "Steve", "songInfo=SongInfo") == 2);
		assertEquals(1, seen(host, "Steve", "paused=true"));
	}

	@Test
	void pollingWithoutApiKeyWarnsOnceAndAsksNothing() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		int requests = Harness.LASTFM.requests.get();
		try {
			// System.err is redirected to capture the log and restored in finally even if a step
			// throws.
			System.setErr(new PrintStream(log, true));
			ExampleServer host = Harness.start(world, "", 2);
			host.handle("join Steve");
			host.handle("Steve /lastfm set rj");
			for (int i = 0; i < 10; i++) {
				host.tick();
			}
		} finally {
			System.setErr(err);
		}
		// No request goes out without a key, and the warning appears once: with limit -1, split
		// keeps trailing parts, so one match gives two parts.
		assertEquals(requests, Harness.LASTFM.requests.get());
		assertEquals(1, log.toString().split("lastfmApiKey is empty", -1).length - 1);
	}

	@Test
	void clientSyncOnLoginAndLogout() throws Exception {
		ExampleServer host = steveTracked();
		UUID steve = player(host, "Steve").m_20148_();
		host.handle("join Alex");
		// Each joiner gets the others' states: Alex receives Steve's song and Steve a state for
		// Alex.
		assertEquals(1, seen(host, "Alex", "playerId=" + steve + ", trackingEnabled=true, lastFmUser=rj, songInfo=SongInfo"));
		assertEquals(1, seen(host, "Steve", "playerId=" + player(host, "Alex").m_20148_()));
		assertEquals("Song", ClientSongState.get(steve).song().title());
		host.handle("leave Steve");
		// Leaving sends tracking off for Steve, after which ClientSongState holds nothing for him.
		assertEquals(1, seen(host, "Alex", "playerId=" + steve + ", trackingEnabled=false"));
		assertNull(ClientSongState.get(steve));
	}

	@Test
	void preferencesSurviveARestart() throws Exception {
		ExampleServer first = steveTracked();
		TrackingManager manager = TrackingManager.get(first.server);
		first.handle("stop");
		// Stopping must drop the manager; no prompt and the same status on the new server then
		// show the choice outlived the restart.
		assertFalse(TrackingManager.get(first.server) == manager);
		ExampleServer again = new ExampleServer(world);
		again.handle("join Steve");
		again.handle("Steve /lastfm status");
		assertEquals(0, seen(again, "Steve", "S2COpenPromptPacket"));
		assertEquals(1, seen(again, "Steve", "Last.fm status: enabled"));
		assertEquals(1, seen(again, "Steve", "Username: rj"));
	}

	@Test
	void lastFmClientReadsTheCurrentTrack() throws Exception {
		Harness.data(true, 1000);
		SongInfo song = new LastFmClient().fetchNowPlaying("k", "rj").orElseThrow();
		// Of the images small, large and an empty one, large is expected; nowplaying true gives
		// paused false.
		assertEquals(new SongInfo("Band", "Song", "", "https://last.fm/t/1", "large", false), song);
	}
}
