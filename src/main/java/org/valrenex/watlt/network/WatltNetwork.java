/*
 * Creates the mod's one network channel and registers its three packet types with their encode,
 * decode and handle functions. init must run once before any packet is sent. Ids come from nextId
 * in call order, so both sides must register in the same order.
 */
package org.valrenex.watlt.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.valrenex.watlt.network.packet.C2STrackingChoicePacket;
import org.valrenex.watlt.network.packet.S2COpenPromptPacket;
import org.valrenex.watlt.network.packet.S2CSongStatePacket;

public final class WatltNetwork {

	private static final String PROTOCOL_VERSION = "1";

	/**
	 * Both version checks return true, so a peer reporting any protocol string is accepted.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("watlt", "main"),
			() -> PROTOCOL_VERSION,
			remote -> true,
			remote -> true);

	private static int nextId = 0;

	private WatltNetwork() {}

	public static void init() {
		CHANNEL.registerMessage(nextId++, C2STrackingChoicePacket.class,
				C2STrackingChoicePacket::encode,
				C2STrackingChoicePacket::decode,
				C2STrackingChoicePacket::handle);

		CHANNEL.registerMessage(nextId++, S2COpenPromptPacket.class,
				S2COpenPromptPacket::encode,
				S2COpenPromptPacket::decode,
				S2COpenPromptPacket::handle);

		CHANNEL.registerMessage(nextId++, S2CSongStatePacket.class,
				S2CSongStatePacket::encode,
				S2CSongStatePacket::decode,
				S2CSongStatePacket::handle);
	}
}
