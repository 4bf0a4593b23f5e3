package com.solrania.platform;

import com.solrania.platform.server.AppServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the job tests share: the server stand-in, started once and named to the app through the
 * solrania.server setting, and a bounded wait for the app's asynchronous replies.
 */
public final class TestHost {

	private static AppServer server;

	private TestHost() {
	}

	/** Call from @BeforeClass, before the app is created. */
	public static synchronized AppServer server() {
		if (server == null) {
			server = AppServer.start(0);
			System.setProperty("solrania.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
