/*
 * Registers each bind by name and, through resetMapping, indexes binds by their current key, so
 * set and click reach each bind on that key; after setKey the index stays stale until resetMapping
 * runs again.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's KeyMapping: a named action bound to one key, held down and clicked by
 * the keys delivered to {@link #set} and {@link #click}.
 */
public class KeyMapping {
	private static final Map<String, KeyMapping> ALL = new HashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

	private final String name;
	private final InputConstants.Key defaultKey;
	private InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int value) {
		this.name = name;
		this.defaultKey = type.getOrCreate(value);
		this.key = this.defaultKey;
		ALL.put(name, this);
		resetMapping();
	}

	public static KeyMapping get(String name) {
		return ALL.get(name);
	}

	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
			++mapping.clickCount;
		}
	}

	public static void set(InputConstants.Key key, boolean down) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
			mapping.setDown(down);
		}
	}

	public static void resetMapping() {
		MAP.clear();
		for (KeyMapping mapping : ALL.values()) {
			MAP.computeIfAbsent(mapping.key, key -> new ArrayList<>()).add(mapping);
		}
	}

	public String getName() {
		return this.name;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public boolean isUnbound() {
		return this.key.equals(InputConstants.UNKNOWN);
	}

	public boolean same(KeyMapping other) {
		return this.key.equals(other.key);
	}

	public boolean isDefault() {
		return this.key.equals(this.defaultKey);
	}

	public String saveString() {
		return this.key.getName();
	}

	public Component getTranslatedKeyMessage() {
		return this.key.getDisplayName();
	}

	/** Sets the bind held or let go, printed where the game would act on it. */
	public void setDown(boolean down) {
		if (down != this.isDown) {
			System.out.println("[Game] " + Component.translatable(this.name).getString() + (down ? " pressed" : " released"));
		}
		this.isDown = down;
	}

	public boolean isDown() {
		return this.isDown;
	}

	public boolean consumeClick() {
		if (this.clickCount == 0) {
			return false;
		}
		--this.clickCount;
		return true;
	}
}
