package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

/** Stand-in for Minecraft's Gui: holds the open screen (only Key Binds here), null in game. */
public class Gui {
	private KeyBindsScreen screen;

	public KeyBindsScreen screen() {
		return this.screen;
	}

	public void setScreen(KeyBindsScreen screen) {
		this.screen = screen;
	}
}
