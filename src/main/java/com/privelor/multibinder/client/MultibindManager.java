package com.privelor.multibinder.client;

import com.privelor.multibinder.client.mixin.KeyBindsScreenAccessor;
import com.privelor.multibinder.client.mixin.KeyMappingAccessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.lwjgl.glfw.GLFW;

/**
 * Holds the multibound extra keys of each bind, captures new combinations from the controls screen,
 * and fires synthetic presses for them every client tick.
 *
 * <p>Two trigger modes (see {@link TriggerMode}):
 * <ul>
 *   <li>{@link TriggerMode#ALL} (default) — the action fires while <b>every</b> component of the
 *       combination is held (vanilla bind + all extras): press on completion, release on the first
 *       broken component. Vanilla presses of a multibound mapping are blocked.</li>
 *   <li>{@link TriggerMode#ANY} — alternate triggers: each extra key presses the action on its own
 *       rising edge and releases it when let go.</li>
 * </ul>
 */
public final class MultibindManager {
	/**
	 * Counts the primary key plus extras, so capture buffers at most 3 keys and load keeps at most
	 * 2 extras.
	 */
	public static final int MAX_KEYS_PER_BIND = 3; // i.e. at most 2 extras

	/** How a multibind combination is triggered. */
	public enum TriggerMode {
		/** Alternate triggers — any single matching key fires the action. */
		ANY,
		/** Fires while all of a combination's components are held (default is a chord). */
		ALL
	}

	/**
	 * Capture commits only after this many consecutive client ticks in which no buffered key is
	 * held. Each tick with a buffered key still down resets the count.
	 */
	private static final int COMMIT_DELAY_TICKS = 10;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("multibinder.json");

	private static TriggerMode MODE = TriggerMode.ALL;
	private static final Map<String, List<InputConstants.Key>> EXTRA_KEYS = new LinkedHashMap<>();
	/**
	 * Per bind name, one flag per extra key in ANY mode; ALL mode uses only index 0. Rebuilt in
	 * tick when the extras count changes.
	 */
	private static final Map<String, boolean[]> SYNTHETIC_DOWN = new HashMap<>();

	/**
	 * True only inside press(), so blocksVanillaPress lets the synthetic click through while still
	 * blocking real vanilla presses.
	 */
	private static boolean simulatingPress;

	private static KeyMapping captureTarget;
	private static final LinkedHashSet<InputConstants.Key> captureBuffer = new LinkedHashSet<>();
	private static int captureIdleTicks;

	private MultibindManager() {
	}

	public static void init() {
		load();
	}

	/** The extra keys bound to {@code mapping}, in registration order; empty if none. */
	public static List<InputConstants.Key> getExtraKeys(KeyMapping mapping) {
		return EXTRA_KEYS.getOrDefault(mapping.getName(), List.of());
	}

	public static TriggerMode getMode() {
		return MODE;
	}

	/** Whether vanilla click delivery for {@code mapping} is suppressed (chord mode only). */
	public static boolean blocksVanillaPress(KeyMapping mapping) {
		return !simulatingPress && MODE == TriggerMode.ALL && EXTRA_KEYS.containsKey(mapping.getName());
	}

	/** Whether vanilla click delivery is suppressed at all (chord mode with any multibind). */
	public static boolean suppressesVanillaClicks() {
		return MODE == TriggerMode.ALL && !EXTRA_KEYS.isEmpty();
	}

	public static boolean hasMultibind(KeyMapping mapping) {
		return EXTRA_KEYS.containsKey(mapping.getName());
	}

	// ---- Capture ----

	public static boolean isCapturing(KeyMapping mapping) {
		return captureTarget != null && captureTarget == mapping;
	}

	public static String getCapturePreview() {
		if (captureBuffer.isEmpty()) {
			return null;
		}

		StringBuilder preview = new StringBuilder();
		for (InputConstants.Key pressed : captureBuffer) {
			if (!preview.isEmpty()) {
				preview.append(" + ");
			}

			preview.append(pressed.getDisplayName().getString());
		}

		return preview.toString();
	}

	public static void beginCapture(KeyMapping mapping) {
		// Re-selecting the bind already being captured keeps the keys buffered so far.
		if (captureTarget == mapping) {
			return;
		}

		captureTarget = mapping;
		captureBuffer.clear();
		captureIdleTicks = 0;
	}

	/** Records a key pressed during capture: buffers up to N keys. */
	public static void recordKey(InputConstants.Key key) {
		// The buffer is a LinkedHashSet, so a repeated key is ignored and first-press order is
		// kept.
		if (captureTarget == null || captureBuffer.size() >= MAX_KEYS_PER_BIND) {
			return;
		}

		captureBuffer.add(key);
		captureIdleTicks = 0;
	}

	/** Unbinds the primary key, removes any multibind and ends the capture. */
	public static void unbindDuringCapture(KeyBindsScreen screen, KeyMapping mapping) {
		mapping.setKey(InputConstants.UNKNOWN);
		removeBind(mapping.getName());
		save();
		finishCapture(screen);
	}

	private static void finishCapture(KeyBindsScreen screen) {
		captureTarget = null;
		captureBuffer.clear();
		screen.selectedKey = null;
		((KeyBindsScreenAccessor) screen).multibinder$getKeyBindsList().resetMappingAndUpdateButtons();
	}

	/**
	 * Called from the client-tick START event.
	 */
	public static void tick(Minecraft client) {
		tickCapture(client);

		// While any screen is open, the synthetic holds are released and nothing new is pressed.
		boolean inMenu = client.gui.screen() != null;
		long window = client.getWindow().handle();

		for (Map.Entry<String, List<InputConstants.Key>> entry : EXTRA_KEYS.entrySet()) {
			KeyMapping mapping = KeyMapping.get(entry.getKey());
			// The bind being captured gets no synthetic presses while its new keys are being
			// recorded.
			if (mapping == null || mapping == captureTarget) {
				continue;
			}

			List<InputConstants.Key> extras = entry.getValue();
			// computeIfAbsent only creates the array, so a changed extras count is handled by the
			// length check below.
			boolean[] synthetic = SYNTHETIC_DOWN.computeIfAbsent(entry.getKey(), key -> new boolean[extras.size()]);
			if (synthetic.length != extras.size()) {
				synthetic = new boolean[extras.size()];
				SYNTHETIC_DOWN.put(entry.getKey(), synthetic);
			}

			if (MODE == TriggerMode.ALL) {
				tickChord(mapping, window, extras, synthetic, inMenu);
			} else {
				tickAlternates(mapping, window, extras, synthetic, inMenu);
			}
		}
	}

	// Independent: each extra key fires the action while held and releases it when let go.
	private static void tickAlternates(KeyMapping mapping, long window, List<InputConstants.Key> extras, boolean[] synthetic, boolean inMenu) {
		for (int i = 0; i < extras.size(); i++) {
			if (inMenu) {
				// In a menu just clear extra holds.
				if (synthetic[i]) {
					mapping.setDown(false);
					synthetic[i] = false;
				}
			} else {
				boolean extraDown = isPhysicallyDown(window, extras.get(i));
				if (extraDown && !synthetic[i]) {
					press(mapping);
					synthetic[i] = true;
				} else if (!extraDown && synthetic[i]) {
					mapping.setDown(false);
					synthetic[i] = false;
				}
			}
		}
	}

	// Chord: press when the whole combination becomes held, release when any component breaks.
	private static void tickChord(KeyMapping mapping, long window, List<InputConstants.Key> extras, boolean[] synthetic, boolean inMenu) {
		if (inMenu) {
			// EXTRA_KEYS never holds an empty list (load and capture both skip it), so index 0
			// always exists.
			if (synthetic[0]) {
				mapping.setDown(false);
				synthetic[0] = false;
			}
			return;
		}

		// The chord only fires with every component held: the vanilla bind (never when it is unbound) and all extras.
		boolean allDown = !mapping.isUnbound() && isPhysicallyDown(window, ((KeyMappingAccessor) mapping).multibinder$getKey());
		for (int i = 0; allDown && i < extras.size(); i++) {
			allDown = isPhysicallyDown(window, extras.get(i));
		}

		if (allDown && !synthetic[0]) {
			press(mapping);
			synthetic[0] = true;
		} else if (!allDown && synthetic[0]) {
			mapping.setDown(false);
			synthetic[0] = false;
		}
	}

	private static void tickCapture(Minecraft client) {
		if (captureTarget == null) {
			return;
		}

		// Leaving the screen, or vanilla clearing the selection, drops the buffer without saving
		// anything.
		if (!(client.gui.screen() instanceof KeyBindsScreen screen) || screen.selectedKey == null) {
			cancelCapture();
			return;
		}

		if (captureBuffer.isEmpty()) {
			return;
		}

		long handle = client.getWindow().handle();
		for (InputConstants.Key key : captureBuffer) {
			if (isPhysicallyDown(handle, key)) {
				captureIdleTicks = 0;
				return;
			}
		}

		if (++captureIdleTicks < COMMIT_DELAY_TICKS) {
			return;
		}

		// The buffer is cleared next, so the keys are copied first.
		List<InputConstants.Key> keys = List.copyOf(captureBuffer);
		captureTarget = null;
		captureBuffer.clear();
		captureIdleTicks = 0;

		KeyMapping target = screen.selectedKey;
		// The first key pressed becomes the primary and the rest become extras; a single key
		// removes any multibind.
		target.setKey(keys.getFirst());
		if (keys.size() > 1) {
			EXTRA_KEYS.put(target.getName(), keys.subList(1, keys.size()));
			// Stale flags may have been sized for the old extras, so they are dropped and rebuilt
			// on the next tick.
			SYNTHETIC_DOWN.remove(target.getName());
		} else {
			removeBind(target.getName());
		}

		save();

		screen.selectedKey = null;
		((KeyBindsScreenAccessor) screen).multibinder$getKeyBindsList().resetMappingAndUpdateButtons();
	}

	private static void cancelCapture() {
		captureTarget = null;
		captureBuffer.clear();
		captureIdleTicks = 0;
	}

	// ---- Helpers ----

	private static void press(KeyMapping mapping) {
		KeyMappingAccessor accessor = (KeyMappingAccessor) mapping;

		simulatingPress = true;
		try {
			// Raising the click count as well as the down state lets the action register a click,
			// not just a hold.
			accessor.multibinder$setClickCount(accessor.multibinder$getClickCount() + 1);
			mapping.setDown(true);
		} finally {
			// Reset in finally so a failing setDown cannot leave vanilla presses unblocked.
			simulatingPress = false;
		}
	}

	private static void removeBind(String mappingName) {
		EXTRA_KEYS.remove(mappingName);
		SYNTHETIC_DOWN.remove(mappingName);
	}

	private static boolean isPhysicallyDown(long window, InputConstants.Key key) {
		return switch (key.getType()) {
			case KEYSYM -> GLFW.glfwGetKey(window, key.getValue()) == GLFW.GLFW_PRESS;
			case SCANCODE -> GLFW.glfwGetKey(window, GLFW.glfwGetKeyScancode(key.getValue())) == GLFW.GLFW_PRESS;
			case MOUSE -> GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
		};
	}

	/**
	 * The names of the keybinds in {@code allMappings} that collide with {@code mapping}'s extras:
	 * binds whose key is one of the extras (including {@code mapping} itself) and binds whose own
	 * extras share a key with them. The order follows {@code allMappings}. Empty when the bind has
	 * no multibind.
	 */
	public static List<String> getConflicts(KeyMapping mapping, KeyMapping[] allMappings) {
		List<InputConstants.Key> extras = getExtraKeys(mapping);
		if (extras.isEmpty()) {
			return List.of();
		}

		List<String> blockers = new ArrayList<>();
		for (KeyMapping other : allMappings) {
			boolean shadows;
			if (other == mapping) {
				// Keys are matched by name string, so the primary key's save string is compared
				// with the extras' names.
				shadows = containsKey(extras, other.saveString());
			} else {
				shadows = containsKey(extras, other.saveString());
				if (!shadows) {
					for (InputConstants.Key otherExtra : getExtraKeys(other)) {
						if (containsKey(extras, otherExtra.getName())) {
							shadows = true;
							break;
						}
					}
				}
			}

			if (shadows) {
				blockers.add(other.getName());
			}
		}

		return blockers;
	}

	private static boolean containsKey(List<InputConstants.Key> keys, String name) {
		return keys.stream().anyMatch(key -> key.getName().equals(name));
	}

	// ---- Persistence ----

	private static void load() {
		// Defaults are restored first, so a missing or partly unreadable file leaves defaults for
		// whatever was not read.
		EXTRA_KEYS.clear();
		SYNTHETIC_DOWN.clear();
		MODE = TriggerMode.ALL;
		if (!Files.exists(CONFIG_PATH)) {
			return;
		}

		try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
			JsonElement root = JsonParser.parseReader(reader);
			if (!root.isJsonObject()) {
				return;
			}

			JsonObject object = root.getAsJsonObject();

			JsonElement mode = object.get("mode");
			if (mode != null && mode.isJsonPrimitive()) {
				try {
					MODE = TriggerMode.valueOf(mode.getAsString().toUpperCase(Locale.ROOT));
				} catch (IllegalArgumentException ignored) {
					// Unknown mode name — keep the default.
				}
			}

			JsonElement binds = object.get("binds");
			if (!(binds instanceof JsonObject bindsObject)) {
				return;
			}

			for (Map.Entry<String, JsonElement> entry : bindsObject.entrySet()) {
				try {
					List<InputConstants.Key> keys = new ArrayList<>();
					// A non-array value or non-string element throws here and skips only this
					// bind.
					for (JsonElement keyName : entry.getValue().getAsJsonArray()) {
						keys.add(InputConstants.getKey(keyName.getAsString()));
					}

					// Extras are capped at MAX_KEYS_PER_BIND - 1; for example, a list of 4 keys
					// keeps the first 2.
					if (keys.size() > MAX_KEYS_PER_BIND - 1) {
						keys = keys.subList(0, MAX_KEYS_PER_BIND - 1);
					}

					// Empty lists are never stored, so tickChord can rely on synthetic[0].
					if (!keys.isEmpty()) {
						EXTRA_KEYS.put(entry.getKey(), keys);
					}
				} catch (RuntimeException ignored) {
					// Unparseable binds are skipped.
				}
			}
		} catch (IOException | RuntimeException e) {
			MultibinderClient.LOGGER.warn("[Multibinder] Failed to load extra keybinds, falling back to defaults.", e);
		}
	}

	private static void save() {
		JsonObject root = new JsonObject();
		// Written in lower case; load upper-cases the name, so either case reads back.
		root.addProperty("mode", MODE.name().toLowerCase(Locale.ROOT));

		JsonObject binds = new JsonObject();
		for (Map.Entry<String, List<InputConstants.Key>> entry : EXTRA_KEYS.entrySet()) {
			JsonArray keys = new JsonArray();
			for (InputConstants.Key key : entry.getValue()) {
				keys.add(key.getName());
			}

			binds.add(entry.getKey(), keys);
		}

		root.add("binds", binds);

		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
				GSON.toJson(root, writer);
			}
		} catch (IOException e) {
			MultibinderClient.LOGGER.warn("[Multibinder] Failed to save extra keybinds.", e);
		}
	}
}
