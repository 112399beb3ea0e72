// Stand-in for Minecraft 1.20.1 (README).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor {
	/** The running server, as Forge's ServerLifecycleHooks hands it on. */
	public static MinecraftServer current;

	public final Path worldFolder;
	public final List<String> consoleShown = new ArrayList<>();
	public int tickCount;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final PlayerList playerList = new PlayerList();
	private final ServerLevel overworld;

	public MinecraftServer(Path worldFolder) {
		this.worldFolder = worldFolder;
		this.overworld = new ServerLevel(worldFolder);
		// Each new server replaces current, which PacketDistributor.ALL reads.
		current = this;
	}

	public int m_129921_() {
		return tickCount;
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public ServerLevel m_129783_() {
		return overworld;
	}

	/**
	 * Every task waits for runTasks, even from the server's own thread; Minecraft runs it at once
	 * there unless another task is running.
	 */
	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}

	public void show(Component message, boolean failure) {
		String line = describe(message, failure);
		consoleShown.add(line);
		System.out.println("[console] " + line);
	}

	/** What a player or the console is shown: the text, then each part's colour, underline and link. */
	public static String describe(Component message, boolean failure) {
		StringBuilder line = new StringBuilder(failure ? "failure: " : "chat: ").append(message.getString());
		for (Component part : Stream.concat(Stream.of(message), message.getSiblings().stream()).toList()) {
			Style style = part.getStyle();
			line.append(style.color() == null ? "" : " [" + style.color() + "]")
					.append(Boolean.TRUE.equals(style.underlined()) ? " [underlined]" : "")
					.append(style.clickEvent() == null ? "" : " [link " + style.clickEvent().value() + "]");
		}
		return line.toString();
	}
}
