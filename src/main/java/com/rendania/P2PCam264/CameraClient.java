package com.rendania.P2PCam264;

import android.os.Handler;
import android.os.Looper;

import com.beltavan.camwf.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The client of the account server (its address is the server_url setting). A request is a GET
 * with its fields in the query; the reply is a JSON array whose element 0 is the result code.
 */
public class CameraClient {
	public interface ServerResultListener {
		public void serverResult(String result, JSONArray data);
	}

	/**
	 * One client for the whole process, so the logged-in user and the listener are shared by every
	 * screen.
	 */
	private static CameraClient cameraClient;
	private ServerResultListener serverResultListener;
	private String user = "";

	/**
	 * Synchronized so two threads cannot each create their own client.
	 */
	public static synchronized CameraClient shareCameraClient() {
		if (cameraClient == null)
			cameraClient = new CameraClient();
		return cameraClient;
	}

	/**
	 * The listener gets the results of the requests sent after it, on the main thread, until another
	 * one replaces it.
	 */
	public void addServerResultListener(ServerResultListener listener) {
		this.serverResultListener = listener;
	}

	public void login(String user, String password) {
		// Checks run in order: empty user, then empty password, then letters and digits only. The
		// first failing check's message goes to the listener, and the server is never contacted.
		int check = user.isEmpty() ? R.string.user_empty : password.isEmpty() ? R.string.password_empty
				: !(user + password).matches("[A-Za-z0-9]*") ? R.string.input_not_special : 0;
		if (check != 0)
			deliver(serverResultListener, App.getResourceString(check), new JSONArray());
		else
			send("login", "user", user, "password", password);
	}

	public void register(String user, String password, String verifyPassword, String email) {
		// Sent as is, without the local checks that login makes.
		send("register", "user", user, "password", password, "verify", verifyPassword, "email", email);
	}

	public void sendAuthOauthTokenMessage() {
		// Uses the user of the last LOGIN_OK, which is the empty string before any login.
		send("oauth_token", "user", user);
	}

	public void getAccessToken() {
		send("access_token", "user", user);
	}

	private void send(final String request, final String... fields) {
		// Captured now, so a listener added while this request runs does not get its result.
		final ServerResultListener listener = serverResultListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				JSONArray data;
				try {
					StringBuilder url = new StringBuilder(App.getResourceString(R.string.server_url)).append(request).append('?');
					// Fields come as name, value pairs and must have an even count. Only the
					// values are URL-encoded. For example, ("user", "a b") appends user=a+b&.
					for (int i = 0; i < fields.length; i += 2)
						url.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
					InputStream in = new URL(url.toString()).openStream();
					// The \A delimiter makes next() return the whole reply as one token.
					data = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					result = data.getString(0);
				} catch (IOException | JSONException e) {
					// Network failures and malformed JSON both become SERVER_ERROR with empty
					// data.
					result = "SERVER_ERROR";
					data = new JSONArray();
				}
				// The logged-in user is the one the later requests are for.
				if (result.equals("LOGIN_OK"))
					user = fields[1];
				deliver(listener, result, data);
			}
		}).start();
	}

	private void deliver(final ServerResultListener listener, final String result, final JSONArray data) {
		// Posted to the main looper so the listener may update views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A listener must have been added before the request, because a null one throws
				// here on the main thread.
				listener.serverResult(result, data);
			}
		});
	}
}
