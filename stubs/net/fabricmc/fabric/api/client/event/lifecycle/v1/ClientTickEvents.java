package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events: the game client invokes them every tick. */
public final class ClientTickEvents {
	/** Fired at the start of every client tick. */
	public static final Event START_CLIENT_TICK = new Event();

	public interface StartTick {
		void onStartTick(Minecraft client);
	}

	public static final class Event {
		private final List<StartTick> listeners = new CopyOnWriteArrayList<>();

		public void register(StartTick listener) {
			this.listeners.add(listener);
		}

		public StartTick invoker() {
			return client -> this.listeners.forEach(listener -> listener.onStartTick(client));
		}
	}
}
