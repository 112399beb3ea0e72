// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/** Strings go as UTF-8 behind their byte count, capped in characters and in bytes. */
public class FriendlyByteBuf {
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public ByteBuf unwrap() {
		return source;
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		source.writeBoolean(value);
		return this;
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public FriendlyByteBuf m_130077_(UUID id) {
		source.writeLong(id.getMostSignificantBits());
		source.writeLong(id.getLeastSignificantBits());
		return this;
	}

	public UUID m_130259_() {
		return new UUID(source.readLong(), source.readLong());
	}

	public FriendlyByteBuf m_130072_(String text, int maxLength) {
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > maxLength * 3) {
			throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
		}
		// The byte count goes as an unsigned short here; Minecraft writes it as a VarInt, so the
		// bytes on the wire differ.
		source.writeShort(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String m_130136_(int maxLength) {
		int length = source.readUnsignedShort();
		if (length > maxLength * 3) {
			throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ", max " + maxLength * 3 + ")");
		}
		byte[] bytes = new byte[length];
		source.readBytes(bytes);
		String text = new String(bytes, StandardCharsets.UTF_8);
		if (text.length() > maxLength) {
			throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
		}
		return text;
	}
}
