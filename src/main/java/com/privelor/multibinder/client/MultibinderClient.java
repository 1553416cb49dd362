package com.privelor.multibinder.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. Loads the multibinds and registers the client tick event that drives synthetic key
 * holds / presses (see {@link MultibindManager#tick(net.minecraft.client.Minecraft)}).
 */
public class MultibinderClient implements ClientModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("multibinder");

	@Override
	public void onInitializeClient() {
		MultibindManager.init();
		// Runs at the start of each tick, so synthetic presses and releases are in place before
		// the rest of the tick reads the mappings.
		ClientTickEvents.START_CLIENT_TICK.register(MultibindManager::tick);
		LOGGER.info("[Multibinder] Initialized.");
	}
}
