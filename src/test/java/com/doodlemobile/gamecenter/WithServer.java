package com.doodlemobile.gamecenter;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import server.GameCenterServer;

/** The game center's tests: the stand-in server runs on a free port and gamecenter.url points at it. */
abstract class WithServer {
	static GameCenterServer server;

	Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes a free port; server.url gives the address actually used.
		server = GameCenterServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("gamecenter.url");
	}

	@Before
	public void setUp() {
		// Set before every test because some tests point gamecenter.url elsewhere.
		System.setProperty("gamecenter.url", server.url);
		context = RuntimeEnvironment.getApplication();
		AppContextInfo.getInstance(context);
	}
}
