// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public abstract class Player {
	private final MinecraftServer server;
	private final GameProfile profile;

	protected Player(MinecraftServer server, GameProfile profile) {
		this.server = server;
		this.profile = profile;
	}

	public UUID m_20148_() {
		return profile.getId();
	}

	public MinecraftServer m_20194_() {
		return server;
	}

	public GameProfile m_36316_() {
		return profile;
	}
}
