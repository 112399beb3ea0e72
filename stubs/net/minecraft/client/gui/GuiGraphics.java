// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
	/**
	 * Draws nothing in this stub.
	 */
	public void m_280137_(Font font, Component text, int x, int y, int color) {
	}
}
