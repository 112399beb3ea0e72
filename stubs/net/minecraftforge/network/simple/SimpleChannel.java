// Stand-in for Forge 47 (README).
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	private final Map<Object, IndexedMessageCodec.MessageHandler<?>> handlers = new ConcurrentHashMap<>();

	public SimpleChannel(ResourceLocation name) {
	}

	public <M> IndexedMessageCodec.MessageHandler<M> registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		IndexedMessageCodec.MessageHandler<M> entry = new IndexedMessageCodec.MessageHandler<>(index, encoder, decoder, handler);
		handlers.put(index, entry);
		handlers.put(type, entry);
		return entry;
	}

	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		for (ServerPlayer player : target.players.get()) {
			player.client.run(() -> deliver(message, new NetworkEvent.Context(null, Runnable::run), player.client));
		}
	}

	public <M> void sendToServer(M message) {
		ServerPlayer sender = Minecraft.m_91087_().player;
		// Here the message is encoded, decoded and handled at once on the calling thread; Forge
		// sends it over the connection and handles it on a network thread.
		deliver(message, new NetworkEvent.Context(sender, sender.m_20194_()), null);
	}

	@SuppressWarnings("unchecked")
	private <M> void deliver(M message, NetworkEvent.Context context, Minecraft client) {
		IndexedMessageCodec.MessageHandler<M> out = (IndexedMessageCodec.MessageHandler<M>) handlers.get(message.getClass());
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer().writeByte(out.index()));
		out.encoder().accept(message, buf);

		FriendlyByteBuf received = new FriendlyByteBuf(Unpooled.wrappedBuffer(ByteBufUtil.getBytes(buf.unwrap())));
		var in = (IndexedMessageCodec.MessageHandler<Object>) handlers.get((int) received.unwrap().readByte());
		Object decoded = in.decoder().apply(received);
		if (client != null) {
			client.show("packet " + (decoded instanceof Record ? decoded : decoded.getClass().getSimpleName()));
		}
		in.handler().accept(decoded, () -> context);
	}
}
