// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** One simulated game client, connected as the given player; it records and prints all it is shown. */
public class Minecraft {
	private static Minecraft current;

	public final Font f_91062_ = new Font();
	public final ServerPlayer player;
	public final List<String> shown = new ArrayList<>();
	public Screen f_91080_;

	public Minecraft(ServerPlayer player) {
		this.player = player;
	}

	/**
	 * Returns null outside run(); Minecraft's instance is set once at startup.
	 */
	public static Minecraft m_91087_() {
		return current;
	}

	public void run(Runnable work) {
		Minecraft previous = current;
		current = this;
		try {
			work.run();
		} finally {
			current = previous;
		}
	}

	public void m_91152_(Screen screen) {
		f_91080_ = screen;
		if (screen == null) {
			show("screen closed");
			return;
		}
		// Fixed 427×240 size here; Minecraft passes the window's scaled size.
		screen.init(this, 427, 240);
		showScreen();
	}

	public void showScreen() {
		StringBuilder line = new StringBuilder("screen \"" + f_91080_.getTitle().getString() + "\":");
		for (GuiEventListener widget : f_91080_.children()) {
			line.append(widget instanceof EditBox field
					? " field \"" + field.m_94155_() + "\""
					: " button [" + ((Button) widget).getMessage().getString() + "]");
		}
		show(line.toString());
	}

	public void show(Component message, boolean failure) {
		show(MinecraftServer.describe(message, failure));
	}

	public void show(String line) {
		shown.add(line);
		System.out.println("[" + player.m_36316_().getName() + "] " + line);
	}
}
