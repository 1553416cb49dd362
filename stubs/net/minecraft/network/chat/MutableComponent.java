/*
 * Joins the base text with each appended sibling's text, in append order; copy keeps only that
 * flat string, unlike Minecraft's copy.
 */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's MutableComponent: text with appended components. Styles need a renderer, so they are dropped. */
public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent append(Component sibling) {
		this.siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	public MutableComponent withStyle(ChatFormatting... formats) {
		return this;
	}

	@Override
	public String toString() {
		return getString();
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(this.text);
		this.siblings.forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	@Override
	public MutableComponent copy() {
		return Component.literal(getString());
	}
}
