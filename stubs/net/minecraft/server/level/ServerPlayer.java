// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final Minecraft client = new Minecraft(this);

	public ServerPlayer(MinecraftServer server, GameProfile profile) {
		super(server, profile);
	}

	/**
	 * Goes to the held client stub, not over a connection.
	 */
	public void m_213846_(Component message) {
		client.show(message, false);
	}
}
