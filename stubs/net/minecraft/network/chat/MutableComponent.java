// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.f_131099_;

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent m_6270_(Style style) {
		this.style = style;
		return this;
	}

	public MutableComponent m_7220_(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent m_130940_(ChatFormatting format) {
		style = style.m_131140_(format);
		return this;
	}

	@Override
	public String getString() {
		StringBuilder all = new StringBuilder(text);
		siblings.forEach(sibling -> all.append(sibling.getString()));
		return all.toString();
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}
}
