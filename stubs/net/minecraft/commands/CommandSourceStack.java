// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	public MinecraftServer m_81377_() {
		return server;
	}

	public ServerPlayer m_230896_() {
		return player;
	}

	public ServerPlayer m_81375_() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	public void m_81352_(Component message) {
		show(message, true);
	}

	/**
	 * allowLogging is ignored here; Minecraft, when it is true, also broadcasts the message to
	 * operators.
	 */
	public void m_288197_(Supplier<Component> message, boolean allowLogging) {
		show(message.get(), false);
	}

	private void show(Component message, boolean failure) {
		if (player != null) {
			player.client.show(message, failure);
		} else {
			server.show(message, failure);
		}
	}
}
