/*
 * Holds one track's artist, title, album, links and paused flag, with a length-capped display
 * string and a buffer encoding. write and read use the same field order and limits, 256 for text
 * and 512 for URLs, and must be changed together.
 */
package org.valrenex.watlt.model;

import net.minecraft.network.FriendlyByteBuf;

public record SongInfo(
        String artist,
        String title,
        String album,
        String trackUrl,
        String imageUrl,
        boolean paused
) {
    public String shortText(int maxLength) {
        String base = (artist == null || artist.isBlank() ? "" : artist + " - ") + (title == null ? "" : title);
        if (base.length() <= maxLength) {
            return base;
        }

        // Example: maxLength 5 on "ab - cd" keeps "ab -" plus the ellipsis, five characters in
        // all. Math.max stops maxLength 0 from giving a negative index.
        return base.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }

    public static SongInfo read(FriendlyByteBuf buf) {
        return new SongInfo(
                buf.m_130136_(256),
                buf.m_130136_(256),
                buf.m_130136_(256),
                buf.m_130136_(512),
                buf.m_130136_(512),
                buf.readBoolean()
        );
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(artist == null ? "" : artist, 256);
        buf.m_130072_(title == null ? "" : title, 256);
        buf.m_130072_(album == null ? "" : album, 256);
        buf.m_130072_(trackUrl == null ? "" : trackUrl, 512);
        buf.m_130072_(imageUrl == null ? "" : imageUrl, 512);
        buf.writeBoolean(paused);
    }

    public boolean isEmpty() {
        return (artist == null || artist.isBlank()) && (title == null || title.isBlank());
    }
}
