/*
 * Keeps the Application in a static field, so static code can read string resources once onCreate
 * has run.
 */
package com.rendania.P2PCam264;

import android.app.Application;

public class App extends Application {
	private static App app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static String getResourceString(int id) {
		return app.getString(id);
	}
}
