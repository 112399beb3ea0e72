// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener {
	private String value = "";
	private int maxLength = 32;

	/**
	 * Ignores every argument; Minecraft's box keeps its bounds and message.
	 */
	public EditBox(Font font, int x, int y, int width, int height, Component message) {
	}

	public String m_94155_() {
		return value;
	}

	public void m_94144_(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public void m_94199_(int length) {
		maxLength = length;
		m_94144_(value);
	}
}
