/*
 * Sets up once per JVM a loopback HTTP server that hands each request to the handler in answer,
 * with the Last.fm data file it serves by default, and points the mod at it through the
 * watlt.lastfmApiUrl property. Tests change the data with data(), boot an ExampleServer over a
 * written config with start(), read a client's log with seen() and advance ticks with tickUntil().
 */
package org.valrenex.watlt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minecraft.server.level.ServerPlayer;
import standin.ExampleServer;
import standin.LastFmStandIn;

/** The Last.fm stand-in on a local port that the mod is pointed at; a test may answer in its place. */
final class Harness {
	static final Path DATA;
	static final LastFmStandIn LASTFM;
	/**
	 * Volatile because the HTTP server's threads read it while a test swaps it; RulesTest.reply
	 * restores LASTFM afterwards.
	 */
	static volatile HttpHandler answer;

	static {
		try {
			DATA = Files.createTempFile("lastfm", ".json");
			data(true, 1000);
			answer = LASTFM = new LastFmStandIn(DATA);
			// Port 0 lets the system pick a free port, which is read back for the URL.
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", exchange -> answer.handle(exchange));
			http.start();
			System.setProperty("watlt.lastfmApiUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/2.0/");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Users: rj (a track with a URL, playing or not), nourl (one without), quiet (none); written whole. */
	static void data(boolean playing, int requestsPerMinute) throws IOException {
		// Writes a sibling file and renames it atomically, so a request served meanwhile sees the
		// old or the new data, never a partial file.
		Path next = Files.writeString(Path.of(DATA + ".next"), """
				{"apiKeys": ["k"], "requestsPerMinute": %d, "users": {
				"rj": [{"name": "Song", "artist": {"#text": "Band"}, "url": "https://last.fm/t/1",
				 "image": [{"#text": "small"}, {"#text": "large"}, {"#text": ""}], "@attr": {"nowplaying": "%s"}}],
				"nourl": [{"name": "Song", "artist": {"#text": "Band"}, "@attr": {"nowplaying": "true"}}],
				"quiet": []}}""".formatted(requestsPerMinute, playing));
		Files.move(next, DATA, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
	}

	static ExampleServer start(Path world, String apiKey, int pollIntervalTicks) throws Exception {
		data(true, 1000);
		Files.createDirectories(world.resolve("serverconfig"));
		Files.writeString(world.resolve("serverconfig/watlt-server.toml"),
				"lastfmApiKey = \"" + apiKey + "\"\npollIntervalTicks = " + pollIntervalTicks + "\n");
		return new ExampleServer(world);
	}

	static ServerPlayer player(ExampleServer host, String name) {
		return host.server.m_6846_().getPlayerByName(name);
	}

	/** How many lines the player's client was shown that contain the text. */
	static long seen(ExampleServer host, String name, String text) {
		return player(host, name).client.shown.stream().filter(line -> line.contains(text)).count();
	}

	static void tickUntil(ExampleServer host, BooleanSupplier done) throws InterruptedException {
		// Up to 300 ticks, 10 ms apart, so asynchronous polls have time to answer; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			host.tick();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
