// Stand-in for Forge 47 (README).
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
	public static final IEventBus EVENT_BUS = new IEventBus() {
		private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

		@Override
		public void register(Object target) {
			for (Method method : target.getClass().getMethods()) {
				if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
					listeners.add(new Object[] {target, method});
				}
			}
		}

		@Override
		public boolean post(Event event) {
			for (Object[] listener : listeners) {
				Method method = (Method) listener[1];
				if (method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener[0], event);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			// Always false here, since nothing can cancel an event; Forge returns true when a
			// cancelable event was cancelled.
			return false;
		}
	};
}
