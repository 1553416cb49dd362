package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.launch.Knot;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the Minecraft client, with no world or renderer. Each tick polls the window, hands keys
 * and clicks to the open screen or the key binds, fires START_CLIENT_TICK and prints clicks in game.
 */
public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final Gui gui = new Gui();
	private final Window window = new Window();

	public Minecraft() throws ReflectiveOperationException {
		instance = this;
		GLFW.glfwSetKeyCallback(this.window.handle(), (handle, key, scancode, action, modifiers) -> onKey(new KeyEvent(key, scancode, modifiers), action));
		GLFW.glfwSetMouseButtonCallback(this.window.handle(), (handle, button, action, modifiers) -> onMouseButton(button, action));
		Knot.invokeClientEntrypoints();
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return this.window;
	}

	/** Ticks 20 times a second until the window closes. */
	public void run() throws InterruptedException {
		while (!GLFW.glfwWindowShouldClose(this.window.handle())) {
			tick();
			// The sleep adds to the time the tick itself takes, so ticks run a little slower than
			// 20 a second; Minecraft instead catches up on missed ticks from a timer.
			Thread.sleep(50);
		}
	}

	public void tick() {
		GLFW.glfwPollEvents();
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
		if (this.gui.screen() != null) {
			return;
		}
		for (KeyMapping mapping : this.options.keyMappings) {
			while (mapping.consumeClick()) {
				System.out.println("[Game] " + Component.translatable(mapping.getName()).getString() + " clicked");
			}
		}
	}

	private void onKey(KeyEvent event, int action) {
		KeyBindsScreen screen = this.gui.screen();
		if (screen != null) {
			if (action != GLFW.GLFW_RELEASE) {
				screen.keyPressed(event);
			}
		} else if (event.isEscape()) {
			if (action == GLFW.GLFW_PRESS) {
				// In game, Escape opens Key Binds directly; in Minecraft it opens the pause menu.
				this.gui.setScreen(new KeyBindsScreen());
			}
		} else {
			deliver(InputConstants.getKey(event), action);
		}
	}

	private void onMouseButton(int button, int action) {
		KeyBindsScreen screen = this.gui.screen();
		if (screen == null) {
			deliver(InputConstants.Type.MOUSE.getOrCreate(button), action);
		} else if (action == GLFW.GLFW_PRESS) {
			double[] x = new double[1];
			double[] y = new double[1];
			GLFW.glfwGetCursorPos(this.window.handle(), x, y);
			screen.mouseClicked(new MouseButtonEvent(x[0], y[0], button), false);
		}
	}

	private static void deliver(InputConstants.Key key, int action) {
		KeyMapping.set(key, action != GLFW.GLFW_RELEASE);
		if (action == GLFW.GLFW_PRESS) {
			KeyMapping.click(key);
		}
	}
}
