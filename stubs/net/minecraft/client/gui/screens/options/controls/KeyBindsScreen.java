package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Key Binds screen: a left click on a row selects its bind, Escape closes. */
public class KeyBindsScreen {
	public KeyMapping selectedKey;
	private final KeyBindsList keyBindsList = new KeyBindsList(this);

	public KeyBindsScreen() {
		this.keyBindsList.resetMappingAndUpdateButtons();
	}

	/**
	 * Keys are never bound to selectedKey here; Minecraft's screen assigns the pressed key and
	 * ends the selection.
	 */
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape()) {
			Minecraft.getInstance().gui.setScreen(null);
		}
		return event.isEscape();
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		KeyMapping clicked = this.keyBindsList.getKeyAt(event.y());
		if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || clicked == null) {
			return false;
		}
		this.selectedKey = clicked;
		this.keyBindsList.resetMappingAndUpdateButtons();
		return true;
	}
}
