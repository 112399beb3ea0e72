// Stand-in for Forge 47 (README).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayer sender;
		private final Executor mainThread;

		public Context(ServerPlayer sender, Executor mainThread) {
			this.sender = sender;
			this.mainThread = mainThread;
		}

		/**
		 * The returned future is already complete here; Forge's completes only once the queued
		 * work has run.
		 */
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			mainThread.execute(work);
			return CompletableFuture.completedFuture(null);
		}

		public void setPacketHandled(boolean handled) {
		}

		public ServerPlayer getSender() {
			return sender;
		}
	}
}
