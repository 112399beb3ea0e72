/*
 * Queries the Last.fm web API for a user's most recent track and turns the JSON reply into a
 * SongInfo, wrapped in a FetchResult that also carries an error kind and detail text.
 * fetchNowPlayingResult runs the request synchronously. It checks its inputs, builds the
 * user.getRecentTracks URL, sends it through the shared HttpClient and maps HTTP and API errors to
 * FetchError values. It then reads the first track through the null-tolerant asObject and asString
 * helpers. Any Exception thrown while sending or parsing is caught and returned as NETWORK_ERROR.
 */
package org.valrenex.watlt.lastfm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

import org.valrenex.watlt.model.SongInfo;

public class LastFmClient {
    /**
     * The base URL can be overridden with the watlt.lastfmApiUrl system property, read once when
     * the class loads. The query is appended after "?", so the value must not already contain one.
     */
    private static final String API_URL = System.getProperty("watlt.lastfmApiUrl", "https://ws.audioscrobbler.com/2.0/");
    private final HttpClient httpClient;

    /**
     * The 6-second limit covers only connecting. The 8-second request timeout below bounds the
     * wait for the response.
     */
    public LastFmClient() {
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(6))
                .build();
    }

    /**
     * A failure and "nothing playing" both come back as an empty Optional here, so callers that
     * must react to rate limits need fetchNowPlayingResult.
     */
    public Optional<SongInfo> fetchNowPlaying(String apiKey, String user) {
        return fetchNowPlayingResult(apiKey, user).song();
    }

    public FetchResult fetchNowPlayingResult(String apiKey, String user) {
        // A missing key or user is rejected before any network call is made.
        if (apiKey == null || apiKey.isBlank() || user == null || user.isBlank()) {
            return FetchResult.error(FetchError.INVALID_REQUEST, "Missing API key or username");
        }

        try {
            // limit=1 asks for only the latest track. Both values are URL-encoded, so characters
            // such as & or spaces in a username cannot break the query.
            String query = "method=user.getRecentTracks&limit=1&format=json"
                    + "&api_key=" + URLEncoder.encode(apiKey, StandardCharsets.UTF_8)
                    + "&user=" + URLEncoder.encode(user, StandardCharsets.UTF_8);

            // A malformed API_URL makes URI.create throw, and the catch below reports it as
            // NETWORK_ERROR.
            HttpRequest request = HttpRequest.newBuilder(URI.create(API_URL + "?" + query))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "WATLT/1.0")
                    .GET()
                    .build();

            // send blocks the calling thread until the response arrives or the timeout expires.
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // 429 is checked before the general range test, so it becomes RATE_LIMITED instead of
            // HTTP_ERROR.
            if (response.statusCode() == 429) {
                return FetchResult.error(FetchError.RATE_LIMITED, "HTTP 429 Too Many Requests");
            }
            if (response.statusCode() < 200 || response.statusCode() > 299) {
                return FetchResult.error(FetchError.HTTP_ERROR, "HTTP " + response.statusCode());
            }

            // A body that is not a JSON object throws here and ends up as NETWORK_ERROR.
            JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();

            // Last.fm can report errors inside a successful HTTP reply through an error field. A
            // non-numeric code makes getAsInt throw, which is also caught below.
            JsonElement errorCode = root.get("error");
            if (errorCode != null && !errorCode.isJsonNull()) {
                int code = errorCode.getAsInt();
                String message = asString(root, "message");
                if (code == LASTFM_RATE_LIMIT_ERROR_CODE) {
                    return FetchResult.error(FetchError.RATE_LIMITED, "Last.fm error 29: " + message);
                }
                return FetchResult.error(FetchError.API_ERROR, "Last.fm error " + code + ": " + message);
            }

            // A reply without recenttracks or track counts as success with no song, not as an
            // error.
            JsonObject recentTracks = asObject(root, "recenttracks");
            if (recentTracks == null) {
                return FetchResult.success(Optional.empty());
            }

            JsonElement trackElement = recentTracks.get("track");
            if (trackElement == null) {
                return FetchResult.success(Optional.empty());
            }

            JsonObject track;
            // track can be an array or a single object. For an array only element 0 is read.
            if (trackElement.isJsonArray()) {
                JsonArray tracks = trackElement.getAsJsonArray();
                if (tracks.isEmpty()) {
                    return FetchResult.success(Optional.empty());
                }
                track = tracks.get(0).getAsJsonObject();
            } else {
                track = trackElement.getAsJsonObject();
            }

            // A missing @attr yields "", so nowPlaying is false and the song is marked paused.
            JsonObject attr = asObject(track, "@attr");
            boolean nowPlaying = "true".equalsIgnoreCase(asString(attr, "nowplaying"));

            String title = asString(track, "name");
            String artist = asString(asObject(track, "artist"), "#text");
            String album = asString(asObject(track, "album"), "#text");
            String url = asString(track, "url");
            String image = extractLargestImage(track.get("image"));

            // A track that is not flagged as now playing counts as paused
            SongInfo info = new SongInfo(
                    trimToEmpty(artist),
                    trimToEmpty(title),
                    trimToEmpty(album),
                    trimToEmpty(url),
                    trimToEmpty(image),
                    !nowPlaying
            );

            // A reply whose artist and title are both blank is treated as nothing playing.
            if (info.isEmpty()) {
                return FetchResult.success(Optional.empty());
            }
            return FetchResult.success(Optional.of(info));
        } catch (Exception exception) {
            // The detail reads as the exception's simple class name, a colon, then its message,
            // which may be the text "null".
            return FetchResult.error(FetchError.NETWORK_ERROR, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
    }

    private static final int LASTFM_RATE_LIMIT_ERROR_CODE = 29;

    /**
     * NONE appears only in results built by success.
     */
    public enum FetchError {
        NONE,
        INVALID_REQUEST,
        RATE_LIMITED,
        HTTP_ERROR,
        API_ERROR,
        NETWORK_ERROR
    }

    /**
     * Results from error always carry an empty song, and neither factory stores a null detail.
     */
    public record FetchResult(Optional<SongInfo> song, FetchError error, String detail) {
        public static FetchResult success(Optional<SongInfo> song) {
            return new FetchResult(song, FetchError.NONE, "");
        }

        public static FetchResult error(FetchError error, String detail) {
            return new FetchResult(Optional.empty(), error, detail == null ? "" : detail);
        }

        public boolean isRateLimited() {
            return this.error == FetchError.RATE_LIMITED;
        }
    }

    // Keeps the last non-blank image URL in the list
    private static String extractLargestImage(JsonElement imageElement) {
        // Non-object entries and blank #text values are skipped, so an array with no usable text
        // returns "" rather than null.
        if (imageElement == null || !imageElement.isJsonArray()) {
            return "";
        }

        JsonArray arr = imageElement.getAsJsonArray();
        String best = "";
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) {
                continue;
            }
            String candidate = asString(el.getAsJsonObject(), "#text");
            if (candidate != null && !candidate.isBlank()) {
                best = candidate;
            }
        }

        return best;
    }

    /**
     * Accepting a null obj lets calls chain, so asString(asObject(track, "artist"), "#text") gives
     * "" when artist is absent or not an object.
     */
    private static JsonObject asObject(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String asString(JsonObject obj, String key) {
        if (obj == null) {
            return "";
        }
        // getAsString throws on a nested object or array. Callers here run inside the fetch's try,
        // so that becomes NETWORK_ERROR.
        JsonElement e = obj.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : "";
    }

    private static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
