// The example server: a stand-in for a Forge 1.20.1 dedicated server, doing Forge's part (README).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ExampleServer {
	private static boolean modConstructed;

	public final MinecraftServer server;
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	/** Constructs the mod (once per process, as Forge does), then starts a server on the world. */
	public ExampleServer(Path world) throws ReflectiveOperationException {
		synchronized (ExampleServer.class) {
			if (!modConstructed) {
				Class<?> mod = Class.forName("org.valrenex.watlt.Watlt");
				ModLoadingContext.get().activeModId = mod.getAnnotation(Mod.class).value();
				mod.getConstructor().newInstance();
				modConstructed = true;
			}
		}
		server = new MinecraftServer(world);
		ModConfig.CONFIGS.forEach(config -> config.load(world.resolve("serverconfig")));
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
	}

	public void tick() {
		server.runTasks();
		server.tickCount++;
		// Nothing runs between START and END here; Minecraft ticks its levels and players between
		// the two events.
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
	}

	/** Handles one input line; false once the server has saved and stopped. */
	public boolean handle(String input) {
		String line = input.trim();
		String[] words = line.split(" +", 3);
		String rest = words.length > 1 ? line.substring(words[0].length()).trim() : "";
		ServerPlayer player = server.m_6846_().getPlayerByName(words[0].equals("leave") ? rest : words[0]);
		if (line.equals("stop")) {
			// Saved data is written only at stop here, and ServerStoppingEvent is never posted;
			// Forge posts it before saving, and Minecraft also autosaves every 6000 ticks.
			server.m_129783_().m_8895_().m_78151_();
			MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
			return false;
		} else if (line.startsWith("/")) {
			command(null, line.substring(1));
		} else if (words[0].equals("join")) {
			UUID offlineId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + rest).getBytes(StandardCharsets.UTF_8));
			player = new ServerPlayer(server, new GameProfile(offlineId, rest));
			server.m_6846_().m_11314_().add(player);
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		} else if (player == null) {
			System.out.print(line.isEmpty() ? "" : "No such player online: " + line + "\n");
		} else if (words[0].equals("leave")) {
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
			server.m_6846_().m_11314_().remove(player);
		} else if (rest.startsWith("/")) {
			command(player, rest.substring(1));
		} else if (player.client.f_91080_ == null) {
			player.client.show("no screen is open for: " + rest);
		} else {
			String text = words.length > 2 ? words[2] : "";
			for (GuiEventListener widget : player.client.f_91080_.children()) {
				if (words[1].equals("type") && widget instanceof EditBox field) {
					field.m_94144_(text);
					player.client.showScreen();
					return true;
				}
				if (words[1].equals("click") && widget instanceof Button button && button.getMessage().getString().equals(text)) {
					player.client.run(button::m_5691_);
					return true;
				}
			}
			player.client.show("nothing on the screen for: " + rest);
		}
		return true;
	}

	public void command(ServerPlayer player, String line) {
		CommandSourceStack source = new CommandSourceStack(server, player);
		try {
			// Only the exception message is shown here; Minecraft also shows the command text up
			// to the error, marked with <--[HERE].
			dispatcher.execute(line, source);
		} catch (CommandSyntaxException e) {
			source.m_81352_(Component.m_237113_(e.getMessage()));
		}
	}

	public static void main(String[] args) throws Exception {
		ExampleServer host = new ExampleServer(Path.of(args.length > 0 ? args[0] : "run/world"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("Example server running on " + host.server.worldFolder.toAbsolutePath());
		// 20 ticks a second, one input line a tick, so what a line sets off is handled before the next.
		for (String line = ""; host.handle(line); line = lines.isEmpty() ? "" : lines.take()) {
			long next = System.nanoTime() + 50_000_000L;
			host.tick();
			Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
		}
		System.out.println("Saved and stopped.");
		System.exit(0);
	}
}
