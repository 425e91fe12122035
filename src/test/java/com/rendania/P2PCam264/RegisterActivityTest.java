/*
 * Runs the registration and login screens end to end: a fresh name registers and the activity
 * finishes into LoginActivity, the same name again shows the username_exists hint, and logging in
 * with it opens CameraListActivity. Replies arrive asynchronously, so each check waits through
 * waitUntil.
 */
package com.rendania.P2PCam264;

import static com.rendania.P2PCam264.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavan.camwf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills all four fields with matching passwords and an address built from the name, then calls
	 * the register handler directly with a null View instead of clicking.
	 */
	private static RegisterActivity register(String user) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.userEditText, user);
		type(activity, R.id.passwordEditText, "pw1");
		type(activity, R.id.verifyEditText, "pw1");
		type(activity, R.id.emailEditText, user + "@example.com");
		activity.register(null);
		return activity;
	}

	@Test
	public void aNewUserRegistersOnceAndLogsIn() throws Exception {
		// The name comes from the nano clock so that it differs on each run and avoids accounts
		// left by earlier runs.
		String user = TestSupport.newUserName();
		RegisterActivity first = register(user);
		waitUntil(first::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		RegisterActivity again = register(user);
		TextView hint = (TextView) again.findViewById(R.id.hintTextView);
		waitUntil(() -> hint.length() > 0);
		assertEquals(again.getString(R.string.username_exists), hint.getText().toString());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userEditText, user);
		type(login, R.id.passwordEditText, "pw1");
		login.login(null);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(CameraListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
