// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent) {
	public static final Style f_131099_ = new Style(null, null, null);

	/**
	 * Stores ChatFormatting itself; Minecraft converts it to TextColor.
	 */
	public Style m_131140_(ChatFormatting color) {
		return new Style(color, underlined, clickEvent);
	}

	public Style m_131162_(Boolean underlined) {
		return new Style(color, underlined, clickEvent);
	}

	public Style m_131142_(ClickEvent clickEvent) {
		return new Style(color, underlined, clickEvent);
	}
}
