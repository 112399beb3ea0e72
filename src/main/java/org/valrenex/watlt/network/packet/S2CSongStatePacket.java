/*
 * Sends one player's tracking flag, Last.fm username and optional current song from server to
 * clients, where the handler queues ClientSongState.apply on the main thread.
 */
package org.valrenex.watlt.network.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valrenex.watlt.client.ClientSongState;
import org.valrenex.watlt.model.SongInfo;

public record S2CSongStatePacket(UUID playerId, boolean trackingEnabled, String lastFmUser, SongInfo songInfo) {

	public static void encode(S2CSongStatePacket packet, FriendlyByteBuf buf) {
		buf.m_130077_(packet.playerId);
		buf.writeBoolean(packet.trackingEnabled);
		buf.m_130072_(packet.lastFmUser, 64);
		// A presence flag comes before the song so that a null songInfo can be sent. decode reads
		// the same flag to choose between SongInfo.read and null, so the field order here must
		// match decode exactly.
		buf.writeBoolean(packet.songInfo != null);
		if (packet.songInfo != null) {
			packet.songInfo.write(buf);
		}
	}

	public static S2CSongStatePacket decode(FriendlyByteBuf buf) {
		UUID playerId = buf.m_130259_();
		boolean trackingEnabled = buf.readBoolean();
		String lastFmUser = buf.m_130136_(64);
		SongInfo songInfo = buf.readBoolean() ? SongInfo.read(buf) : null;
		return new S2CSongStatePacket(playerId, trackingEnabled, lastFmUser, songInfo);
	}

	public static void handle(S2CSongStatePacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> ClientSongState.apply(
				packet.playerId(),
				packet.trackingEnabled(),
				packet.lastFmUser(),
				packet.songInfo()));
		ctx.setPacketHandled(true);
	}
}
