package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's key bind list: rows {@link #ROW_HEIGHT} pixels high, each printed when it changes. */
public class KeyBindsList {
	public static final int ROW_HEIGHT = 40;

	private final KeyBindsScreen screen;
	private final List<KeyEntry> entries = new ArrayList<>();

	public KeyBindsList(KeyBindsScreen screen) {
		this.screen = screen;
		for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
			this.entries.add(new KeyEntry(mapping));
		}
	}

	KeyMapping getKeyAt(double y) {
		int row = (int) (y / ROW_HEIGHT);
		return row >= 0 && row < this.entries.size() ? this.entries.get(row).key : null;
	}

	public void resetMappingAndUpdateButtons() {
		KeyMapping.resetMapping();
		for (KeyEntry entry : this.entries) {
			String before = entry.toString();
			entry.refreshEntry();
			if (!entry.toString().equals(before)) {
				System.out.println("[Key Binds] " + entry);
			}
		}
	}

	public class KeyEntry {
		private final KeyMapping key;
		private final Button changeButton = new Button();
		private boolean hasCollision; // drawn by the game's renderer, which the stand-in lacks

		KeyEntry(KeyMapping key) {
			this.key = key;
		}

		/** Shows the key, as "&gt; ... &lt;" while selected. */
		public void refreshEntry() {
			Component message = this.key.getTranslatedKeyMessage();
			boolean selected = KeyBindsList.this.screen.selectedKey == this.key;
			this.changeButton.setMessage(selected ? Component.literal("> ").append(message).append(" <") : message);
			// No collision check is made: hasCollision stays false and the tooltip is always
			// cleared, while Minecraft's entry marks the button and lists the other binds on the
			// same key.
			this.changeButton.setTooltip(null);
		}

		@Override
		public String toString() {
			return Component.translatable(this.key.getName()).getString() + ": " + this.changeButton;
		}
	}
}
