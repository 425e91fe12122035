package com.rendania.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltavan.camwf.R;

import java.net.URL;
import java.util.function.BooleanSupplier;

public class TestSupport {
	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check runs the work posted to the main looper, so replies
			// delivered through it can arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static String newUserName() {
		// Keeps the low 44 bits, at most 11 hex digits, so names stay within 12 characters.
		return "u" + Long.toHexString(System.nanoTime() & 0xFFFFFFFFFFFL);
	}

	/** Registers a new user on the account server and logs in as it; with authorize, grants it a token pair. */
	public static String loginNewUser(boolean authorize) throws Exception {
		String user = newUserName();
		final String[] result = new String[1];
		CameraClient.shareCameraClient().addServerResultListener((results, data) -> result[0] = results);
		CameraClient.shareCameraClient().register(user, "pw1", "pw1", user + "@example.com");
		waitUntil(() -> result[0] != null);
		assertEquals("REGIST_OK", result[0]);
		CameraClient.shareCameraClient().login(user, "pw1");
		// result[0] stays REGIST_OK until the login reply replaces it.
		waitUntil(() -> !result[0].equals("REGIST_OK"));
		assertEquals("LOGIN_OK", result[0]);
		if (authorize)
			new URL(App.getResourceString(R.string.server_url) + "authorize?user=" + user).openStream().close();
		return user;
	}
}
