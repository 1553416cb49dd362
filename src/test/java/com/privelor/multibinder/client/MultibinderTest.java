/*
 * Drives the real client through a GLFW window with java.awt.Robot, then checks what the mod
 * prints, what the binds hold and what it writes to the config file. Each step presses or releases
 * keys and then runs one client tick, so keys sent in one keys call land in the same tick. All
 * tests share one static client, the config file and the captured System.out in OUT. useConfig
 * rewrites the file and reloads it, and the @AfterEach hook returns to the game. The @Order(1)
 * test runs first because it relies on the file written in startGame, not on useConfig.
 */
package com.privelor.multibinder.client;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.privelor.multibinder.client.MultibindManager.TriggerMode;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;

import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

/** Key Binds rows: jump, sneak, inventory, drop, attack, use. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultibinderTest {
	/**
	 * Relative to the working directory, which is also where the FabricLoader stub puts the config
	 * folder.
	 */
	private static final Path CONFIG = Path.of("config", "multibinder.json");
	/**
	 * Collects all printed text, including the stub KeyMapping's "[Game] ..." lines and the Key
	 * Binds rows that tests match against.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static Minecraft client;
	private static Robot robot;

	@BeforeAll
	static void startGame() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// Written before the client exists; loadsTheFileAndTicks never calls useConfig, so it sees
		// only this file.
		Files.writeString(CONFIG, "{'mode': 'any', 'binds': {'key.jump': ['key.keyboard.q']}}");
		// Autoflush makes every println reach OUT at once, so printed() sees it right after a
		// tick.
		System.setOut(new PrintStream(OUT, true));
		client = new Minecraft();
		robot = new Robot();
		robot.setAutoDelay(20);
	}

	@AfterEach
	void backInGame() {
		// select opens the screen with Escape only when none is open, so each test must start with
		// no screen.
		client.gui.setScreen(null);
	}

	private static void useConfig(String json) throws IOException {
		Files.writeString(CONFIG, json);
		MultibindManager.init();
		// Discards anything printed during the reload, so printed() returns only what the test
		// itself caused.
		OUT.reset();
	}

	/** Presses or lets go of keys (mouse buttons as negative masks), then runs a tick. */
	private static void keys(boolean down, int... codes) {
		for (int code : codes) {
			// A mouse mask is passed negated and negated back, e.g. -BUTTON1_DOWN_MASK becomes
			// BUTTON1_DOWN_MASK for mousePress.
			if (code < 0) {
				if (down) robot.mousePress(-code); else robot.mouseRelease(-code);
			} else if (down) {
				robot.keyPress(code);
			} else {
				robot.keyRelease(code);
			}
		}
		client.tick();
	}

	private static void idle() {
		// Ten ticks give queued window events time to arrive and be handled before the next
		// assertion.
		for (int i = 0; i < 10; i++) client.tick();
	}

	/** Opens the Key Binds screen if needed and clicks a row. */
	private static void select(int row) {
		if (client.gui.screen() == null) {
			// Escape in game (no screen) opens the Key Binds screen.
			keys(true, VK_ESCAPE);
			keys(false, VK_ESCAPE);
		}
		int[] x = new int[1];
		int[] y = new int[1];
		GLFW.glfwGetWindowPos(client.getWindow().handle(), x, y);
		// Clicks 100 px right of the window's left edge; row 2 sits at 2 * ROW_HEIGHT + 20 px
		// below its top edge.
		robot.mouseMove(x[0] + 100, y[0] + row * KeyBindsList.ROW_HEIGHT + 20);
		keys(true, -BUTTON1_DOWN_MASK);
		keys(false, -BUTTON1_DOWN_MASK);
	}

	private static String printed() {
		String printed = OUT.toString();
		OUT.reset();
		return printed;
	}

	private static String extras(String bind) {
		// Gives the extra key names as a list string, e.g. "[key.keyboard.q]".
		return MultibindManager.getExtraKeys(KeyMapping.get(bind)).stream().map(InputConstants.Key::getName).toList().toString();
	}

	private static String saved(String bind) throws IOException {
		// Joins the primary key with the file's "binds" object, e.g. "key.keyboard.g {}".
		return KeyMapping.get(bind).saveString() + " " + JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("binds");
	}

	@Test @Order(1)
	void loadsTheFileAndTicks() {
		assertEquals(TriggerMode.ANY, MultibindManager.getMode());
		assertEquals("[key.keyboard.q]", extras("key.jump"));
		keys(true, VK_Q);
		idle(); // the first key reaches the window late
		keys(false, VK_Q);
		assertTrue(printed().contains("[Game] Jump pressed"));
	}

	@Test
	void capturesKeysAndAMouseButton() throws IOException {
		useConfig("{}");
		select(2);
		// Both are pressed in the same tick; the saved result shows the first key became the
		// primary and the button an extra.
		keys(true, VK_CONTROL, -BUTTON3_DOWN_MASK);
		assertTrue(printed().contains("Open/Close Inventory: > Left control + Button 2 <"));
		keys(false, VK_CONTROL, -BUTTON3_DOWN_MASK);
		idle();
		assertEquals("key.keyboard.left_control {\"key.inventory\":[\"key.mouse.2\"]}", saved("key.inventory"));
	}

	@Test
	void escapeDuringCaptureUnbinds() throws IOException {
		useConfig("{'binds': {'key.sneak': ['key.keyboard.z']}}");
		select(1);
		keys(true, VK_ESCAPE);
		keys(false, VK_ESCAPE);
		assertEquals("key.keyboard.unknown {}", saved("key.sneak"));
	}

	@Test
	void listShowsCombinationConflictAndSelection() throws IOException {
		useConfig("{'binds': {'key.jump': ['key.keyboard.q']}}");
		select(0);
		String rows = printed();
		String tooltip = " (This key is also used for: Drop Selected Item)";
		// The row is printed before and after the click, with the selected row between > and <; Q
		// is also Drop's key, hence the tooltip.
		assertTrue(rows.contains("Jump: [ Space + Q ]" + tooltip), rows);
		assertTrue(rows.contains("Jump: > [ Space + Q ] <" + tooltip), rows);
	}

	@Test
	void chordPressesOnlyWithEveryKey() throws IOException {
		useConfig("{'binds': {'key.jump': ['key.keyboard.q']}}");
		keys(true, VK_SPACE);
		// No mode is given, so ALL applies and Space alone triggers nothing.
		assertEquals("", printed());
		keys(true, VK_Q);
		assertEquals("[Game] Drop Selected Item pressed\n[Game] Jump pressed\n[Game] Jump clicked\n[Game] Drop Selected Item clicked\n", printed());
		keys(false, VK_Q);
		assertTrue(printed().contains("[Game] Jump released"));
		keys(true, VK_Q);
		// Escape while the chord is held must not leave Jump stuck down.
		keys(true, VK_ESCAPE);
		keys(false, VK_ESCAPE, VK_Q, VK_SPACE);
		assertFalse(KeyMapping.get("key.jump").isDown());
	}

	@Test
	void alternateExtraPressesAlone() throws IOException {
		useConfig("{'mode': 'any', 'binds': {'key.jump': ['key.keyboard.z']}}");
		keys(true, VK_Z);
		keys(false, VK_Z);
		keys(true, VK_SPACE);
		keys(false, VK_SPACE);
		// In ANY mode either key alone runs the full cycle, so both runs print the same three
		// lines.
		assertEquals("[Game] Jump pressed\n[Game] Jump clicked\n[Game] Jump released\n".repeat(2), printed());
	}

	@Test
	void fileRules() throws IOException {
		useConfig("{'mode': 'ANY', 'binds': {'key.jump': ['key.keyboard.a', 'key.keyboard.b', 'key.keyboard.c'],"
				+ " 'key.drop': ['key.keyboard.nope'], 'key.use': ['key.keyboard.z']}}");
		assertEquals(TriggerMode.ANY, MultibindManager.getMode());
		// Of three extras only two are kept; the unknown key name is dropped, leaving Drop with
		// none.
		assertEquals("[key.keyboard.a, key.keyboard.b]", extras("key.jump"));
		assertEquals("[]", extras("key.drop"));
		assertEquals("[key.keyboard.z]", extras("key.use"));
		useConfig("{'mode': 'up'}");
		assertEquals(TriggerMode.ALL, MultibindManager.getMode());
		// Unparsable JSON falls back to ALL with no extras, like the unknown mode above.
		useConfig("{'mode': 'any', broken");
		assertEquals(TriggerMode.ALL, MultibindManager.getMode());
		assertEquals("[]", extras("key.jump"));
	}

	@Test
	void captureRules() throws IOException {
		useConfig("{'binds': {'key.inventory': ['key.keyboard.z']}}");
		select(2);
		keys(true, VK_A, VK_S, VK_D, VK_F);
		// Four keys in one tick, but only the first three are captured.
		assertTrue(printed().contains("> A + S + D <"));
		keys(false, VK_A, VK_S, VK_D, VK_F);
		idle();
		assertEquals("key.keyboard.a {\"key.inventory\":[\"key.keyboard.s\",\"key.keyboard.d\"]}", saved("key.inventory"));
		select(2);
		keys(true, VK_G);
		keys(false, VK_G);
		idle();
		// A single-key capture clears the earlier extras.
		assertEquals("key.keyboard.g {}", saved("key.inventory"));
		select(2);
		keys(true, VK_H);
		// Closing the screen mid-capture keeps the previous primary, g.
		client.gui.setScreen(null);
		keys(false, VK_H);
		idle();
		assertEquals("key.keyboard.g", KeyMapping.get("key.inventory").saveString());
	}
}
