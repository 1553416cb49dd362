package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Window: a real GLFW window with no rendering context. */
public final class Window {
	private final long handle;

	public Window() {
		if (!GLFW.glfwInit()) {
			throw new IllegalStateException("GLFW could not start (no display?)");
		}
		GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
		this.handle = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0, 0);
	}

	public long handle() {
		return this.handle;
	}
}
