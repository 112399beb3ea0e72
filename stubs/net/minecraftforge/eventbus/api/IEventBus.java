// Stand-in for Forge 47 (README).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
	/** Subscribes each public @SubscribeEvent method of the object, by the event type it takes. */
	void register(Object target);

	boolean post(Event event);
}
