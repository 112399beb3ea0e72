/*
 * Tells a client to open the tracking prompt. The packet has no fields, so encode writes nothing,
 * decode builds an empty instance, and the handler queues ClientSongState.openTrackingPrompt on
 * the main thread.
 */
package org.valrenex.watlt.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valrenex.watlt.client.ClientSongState;

public class S2COpenPromptPacket {

	public static void encode(S2COpenPromptPacket packet, FriendlyByteBuf buf) {
	}

	public static S2COpenPromptPacket decode(FriendlyByteBuf buf) {
		return new S2COpenPromptPacket();
	}

	public static void handle(S2COpenPromptPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(ClientSongState::openTrackingPrompt);
		ctx.setPacketHandled(true);
	}
}
