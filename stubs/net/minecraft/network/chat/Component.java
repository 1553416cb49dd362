package net.minecraft.network.chat;

import java.util.Map;

/** Stand-in for Minecraft's Component: plain text, or a key looked up in a small English table. */
public interface Component {
	Map<String, String> LANGUAGE = Map.of(
			"key.jump", "Jump", "key.sneak", "Sneak", "key.inventory", "Open/Close Inventory",
			"key.drop", "Drop Selected Item", "key.attack", "Attack/Destroy", "key.use", "Use Item/Place Block",
			"controls.keybinds.duplicateKeybinds", "This key is also used for: %s");

	String getString();

	MutableComponent copy();

	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent translatable(String key, Object... args) {
		return literal(String.format(LANGUAGE.getOrDefault(key, key), args));
	}
}
