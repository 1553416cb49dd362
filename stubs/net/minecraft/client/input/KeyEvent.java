package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's KeyEvent: a key press as GLFW reports it. */
public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean isEscape() {
		return this.key == GLFW.GLFW_KEY_ESCAPE;
	}
}
