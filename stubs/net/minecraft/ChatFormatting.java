package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the styles the mod uses. */
public enum ChatFormatting {
	WHITE, YELLOW, UNDERLINE
}
