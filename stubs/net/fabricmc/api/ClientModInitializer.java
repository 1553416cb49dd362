package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint type, called once the game client exists. */
public interface ClientModInitializer {
	void onInitializeClient();
}
