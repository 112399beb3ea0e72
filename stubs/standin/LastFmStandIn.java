// Stand-in for the Last.fm web API, which can't be reached from here (README).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers user.getRecentTracks from the data file, read again on each request: {"apiKeys": [...],
 * "requestsPerMinute": N, "users": {"name": [tracks, newest first, in Last.fm's form]}}.
 */
public final class LastFmStandIn implements HttpHandler {
	public final AtomicInteger requests = new AtomicInteger();
	private final Path dataFile;
	private final Map<String, Deque<Long>> recentByKey = new HashMap<>();

	public LastFmStandIn(Path dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		Map<String, String> query = new HashMap<>();
		// Every path and method parameter gets the same recent-tracks answer, unlike Last.fm,
		// which dispatches on method; page, from, to and format are ignored here.
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		String key = query.getOrDefault("api_key", "");
		JsonArray tracks = data.getAsJsonObject("users").getAsJsonArray(query.getOrDefault("user", ""));
		int limit = Integer.parseInt(query.getOrDefault("limit", "50"));

		String body;
		int status = 200;
		if (!data.getAsJsonArray("apiKeys").contains(new JsonPrimitive(key))) {
			status = 403;
			body = "{\"error\":10,\"message\":\"Invalid API key\"}";
		} else if (overLimit(key, data.get("requestsPerMinute").getAsInt())) {
			status = 429;
			body = "{\"error\":29,\"message\":\"Rate Limit Exceeded\"}";
		} else if (tracks == null) {
			status = 404;
			body = "{\"error\":6,\"message\":\"User not found\"}";
		} else {
			JsonArray page = new JsonArray();
			// Limit has no upper cap here, while Last.fm allows at most 200 per page.
			tracks.asList().stream().limit(Math.max(1, limit)).forEach(page::add);
			// Only the track array is sent, always as JSON; Last.fm defaults to XML without
			// format=json and adds an @attr object with paging totals.
			body = "{\"recenttracks\":{\"track\":" + page + "}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Counts the key's requests in the last minute; true, and not counted, once the limit is reached. */
	private boolean overLimit(String key, int perMinute) {
		long now = System.currentTimeMillis();
		Deque<Long> recent = recentByKey.computeIfAbsent(key, k -> new ArrayDeque<>());
		while (!recent.isEmpty() && recent.peekFirst() <= now - 60_000L) {
			recent.pollFirst();
		}
		return recent.size() >= perMinute || !recent.add(now);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/lastfm-data.json");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new LastFmStandIn(dataFile));
		http.start();
		System.out.println("Last.fm stand-in on http://127.0.0.1:" + port + "/2.0/ serving " + dataFile);
	}
}
