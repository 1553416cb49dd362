package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent: a click at a point of the window. */
public record MouseButtonEvent(double x, double y, int button) {
}
