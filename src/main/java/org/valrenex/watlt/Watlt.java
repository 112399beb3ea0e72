/*
 * Registers the server config and networking at construction and subscribes this instance to the
 * Forge event bus, whose handlers each pass one server event to that server's TrackingManager.
 * Start, tick and login/logout fetch the manager with get, while server stop calls remove; the
 * restart test expects get after a stop to return a different manager.
 */
package org.valrenex.watlt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.valrenex.watlt.commands.WatltCommands;
import org.valrenex.watlt.network.WatltNetwork;
import org.valrenex.watlt.server.TrackingManager;

@Mod(Watlt.MODID)
public class Watlt {

	public static final String MODID = "watlt";
	public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

	public Watlt() {
		ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, Config.SPEC);
		WatltNetwork.init();
		// Registering the instance rather than the class is what subscribes these non-static
		// handlers.
		MinecraftForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		WatltCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void onServerStarting(ServerStartingEvent event) {
		TrackingManager.get(event.getServer()).onServerStarting();
	}

	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		TrackingManager.remove(event.getServer());
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// The tick event fires at START and END of every server tick; taking only END advances
		// tracking once per tick.
		if (event.phase == TickEvent.Phase.END) {
			TrackingManager.get(event.getServer()).tick();
		}
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		TrackingManager.get(event.getEntity().m_20194_()).onPlayerLoggedIn(event.getEntity());
	}

	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		TrackingManager.get(event.getEntity().m_20194_()).onPlayerLoggedOut(event.getEntity());
	}
}
