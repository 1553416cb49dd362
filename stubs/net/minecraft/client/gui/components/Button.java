package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Button: its message and tooltip, no drawing. */
public class Button {
	private Component message = Component.empty();
	private Tooltip tooltip;

	public void setMessage(Component message) {
		this.message = message;
	}

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	/** The text the game would draw: the message, then the tooltip in brackets. */
	@Override
	public String toString() {
		return this.message.getString() + (this.tooltip == null ? "" : " (" + this.tooltip.message() + ")");
	}
}
