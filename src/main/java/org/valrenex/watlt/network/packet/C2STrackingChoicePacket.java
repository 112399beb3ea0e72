/*
 * Carries a player's tracking choice and Last.fm username from client to server, where the handler
 * passes them to the sender's TrackingManager.
 */
package org.valrenex.watlt.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valrenex.watlt.server.TrackingManager;

public record C2STrackingChoicePacket(boolean allowTracking, String lastFmUser) {

	public static void encode(C2STrackingChoicePacket packet, FriendlyByteBuf buf) {
		buf.writeBoolean(packet.allowTracking);
		// The limit 64 is also used in decode; the two must stay equal for the field to read back.
		buf.m_130072_(packet.lastFmUser, 64);
	}

	public static C2STrackingChoicePacket decode(FriendlyByteBuf buf) {
		return new C2STrackingChoicePacket(buf.readBoolean(), buf.m_130136_(64));
	}

	public static void handle(C2STrackingChoicePacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// The work runs later on the main thread, and a packet with no sender, or one whose server
		// is null, is dropped there.
		ctx.enqueueWork(() -> {
			if (ctx.getSender() == null || ctx.getSender().m_20194_() == null) {
				return;
			}
			TrackingManager.get(ctx.getSender().m_20194_())
					.applyTrackingChoice(ctx.getSender(), packet.allowTracking(), packet.lastFmUser());
		});
		ctx.setPacketHandled(true);
	}
}
