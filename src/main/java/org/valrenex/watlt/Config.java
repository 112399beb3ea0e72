/*
 * Declares the Last.fm key and poll interval on one Forge spec builder and reads them through
 * static getters; SPEC must stay below both definitions, as build() takes only values defined
 * before it.
 */
package org.valrenex.watlt;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The server config, <world>/serverconfig/watlt-server.toml; a missing file is written with the
 * defaults.
 */
public final class Config {

	private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

	private static final ForgeConfigSpec.ConfigValue<String> LASTFM_API_KEY = BUILDER
			.comment("Last.fm API key; tracking stays off while it is empty.")
			.define("lastfmApiKey", "");

	/**
	 * A value below 1 is out of range and loads as the default 200, as the test that writes 0
	 * expects.
	 */
	private static final ForgeConfigSpec.IntValue POLL_INTERVAL_TICKS = BUILDER
			.comment("Server ticks between two Last.fm polls (20 ticks = 1 second).")
			.defineInRange("pollIntervalTicks", 200, 1, Integer.MAX_VALUE);

	public static final ForgeConfigSpec SPEC = BUILDER.build();

	private Config() {}

	public static String lastfmApiKey() {
		return LASTFM_API_KEY.get();
	}

	public static int pollIntervalTicks() {
		return POLL_INTERVAL_TICKS.get();
	}
}
