package com.privelor.multibinder.client;

import net.fabricmc.loader.impl.launch.Knot;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Runs the tests on the classes as Fabric loads them: woven by the mod's mixins. */
public class KnotSession implements LauncherSessionListener {
	@Override
	public void launcherSessionOpened(LauncherSession session) {
		// Set when the session opens, before test classes load, so tests resolve through the
		// loader Knot returns.
		Thread.currentThread().setContextClassLoader(Knot.start());
	}
}
