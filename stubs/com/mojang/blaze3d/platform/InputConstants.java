package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's InputConstants. Keys are named "key.keyboard.&lt;GLFW name&gt;",
 * "key.mouse.&lt;button + 1&gt;" and "scancode.&lt;code&gt;"; {@link #getKey(String)} reads them back.
 */
public final class InputConstants {
	private static final Map<String, Integer> KEY_CODES = new HashMap<>();

	static {
		for (Field field : GLFW.class.getFields()) {
			if (field.getName().startsWith("GLFW_KEY_") && !field.getName().equals("GLFW_KEY_LAST")) {
				try {
					KEY_CODES.put(field.getName().substring(9).toLowerCase(Locale.ROOT), field.getInt(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

	private InputConstants() {
	}

	public static Key getKey(KeyEvent event) {
		return event.key() == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(event.scancode()) : Type.KEYSYM.getOrCreate(event.key());
	}

	/** The key named {@code name}; throws {@link IllegalArgumentException} on a name no key has. */
	public static Key getKey(String name) {
		if (name.startsWith("key.keyboard.") && KEY_CODES.containsKey(name.substring(13))) {
			return Type.KEYSYM.getOrCreate(KEY_CODES.get(name.substring(13)));
		} else if (name.startsWith("key.mouse.")) {
			return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
		} else if (name.startsWith("scancode.")) {
			return Type.SCANCODE.getOrCreate(Integer.parseInt(name.substring(9)));
		}
		throw new IllegalArgumentException("Unknown key name: " + name);
	}

	public enum Type {
		KEYSYM, SCANCODE, MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public Key getOrCreate(int value) {
			return this.keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		private Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public String getName() {
			return switch (this.type) {
				// Keyboard names keep GLFW's underscores, as in key.keyboard.left_shift, whereas
				// Minecraft's names use dots, as in key.keyboard.left.shift.
				case KEYSYM -> "key.keyboard." + KEY_CODES.entrySet().stream().filter(code -> code.getValue() == this.value)
						.map(Map.Entry::getKey).findFirst().orElse(String.valueOf(this.value));
				case SCANCODE -> "scancode." + this.value;
				// Mouse names are always numbered, so button 0 is key.mouse.1, whereas Minecraft
				// names the first three buttons key.mouse.left, key.mouse.right and
				// key.mouse.middle.
				case MOUSE -> "key.mouse." + (this.value + 1);
			};
		}

		public Component getDisplayName() {
			String shown = switch (this.type) {
				case KEYSYM -> getName().substring(13).replace('_', ' ');
				case SCANCODE -> "Scancode " + this.value;
				case MOUSE -> "Button " + (this.value + 1);
			};
			return Component.literal(Character.toUpperCase(shown.charAt(0)) + shown.substring(1));
		}

		public Type getType() {
			return this.type;
		}

		public int getValue() {
			return this.value;
		}
	}
}
