/*
 * Runs CloudStorageActivity under Robolectric for one camera placed in the static camera list,
 * with the camera.firmware property setting the firmware the test expects. With 1.2 the screen
 * shows the no-support alert, its neutral button finishes it, and after destruction the activity
 * is no longer registered on the camera. With 1.3 a new user authorizes storage through the
 * OauthCloudeActivity URL. The list then grows and shows the used space, the camera reports the
 * storage setting with the activity's token, and the last row's dialog empties the event folder.
 */
package com.rendania.P2PCam264;

import static com.rendania.P2PCam264.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.beltavan.camwf.R;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageActivityTest {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	private final MyCamera camera = new MyCamera("cloud-uuid", "CLOUDUID");

	@Before
	public void setUp() {
		CameraListActivity.CameraList.clear();
		CameraListActivity.CameraList.add(camera);
	}

	/**
	 * setup drives create, start and resume, so the screen has begun its work when this returns.
	 */
	private static ActivityController<CloudStorageActivity> open() {
		Intent intent = new Intent().putExtra("dev_uuid", "cloud-uuid").putExtra("dev_uid", "CLOUDUID");
		return Robolectric.buildActivity(CloudStorageActivity.class, intent).setup();
	}

	/** The last alert that isn't a progress dialog, once it shows. */
	private static AlertDialog alert() throws InterruptedException {
		// Waits past any progress dialog the screen shows first, so the returned alert is the
		// message itself.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firmwareOneTwoGetsTheAlertAndOkClosesTheScreen() throws Exception {
		System.setProperty("camera.firmware", "1.2");
		ActivityController<CloudStorageActivity> controller = open();
		CloudStorageActivity activity = controller.get();
		AlertDialog alert = alert();
		assertEquals(activity.getString(R.string.no_support_cloud_storage), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil(activity::isFinishing);
		controller.pause().stop().destroy();
		// Expects false, meaning the activity is no longer registered as a camera listener after
		// destruction.
		assertFalse(camera.unregisterIOTCListener(activity));
	}

	@Test
	public void dropboxIsAuthorizedSetOnTheCameraAndEmptied() throws Exception {
		System.setProperty("camera.firmware", "1.3");
		File dropbox = temporaryFolder.newFolder();
		System.setProperty("dropbox.folder", dropbox.getPath());
		File events = new File(dropbox, "CLOUDUID");
		events.mkdir();
		// 512 KiB of event video, which the list should report as 0.5M of used space.
		new java.io.RandomAccessFile(new File(events, "20261213101500.mp4"), "rw").setLength(512 * 1024);
		TestSupport.loginNewUser(false);
		ActivityController<CloudStorageActivity> controller = open();
		CloudStorageActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.cloudListView);
		// Two rows before authorization, and the row at index 1 starts it.
		waitUntil(() -> list.getCount() == 2);

		list.performItemClick(null, 1, 1);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent oauth = shadowOf(activity).getNextStartedActivity();
		assertEquals(OauthCloudeActivity.class.getName(), oauth.getComponent().getClassName());
		String url = oauth.getStringExtra("oauthURL");
		assertTrue(url, url.startsWith(activity.getString(R.string.server_url)));

		// Opening the URL here has the effect loading it in OauthCloudeActivity would have, which
		// grants the token pair.
		new URL(url).openStream().close();
		// Lets the screen pick up the new token on resume, the same point at which it would return
		// from the web view.
		controller.pause().resume();
		waitUntil(() -> activity.token != null && list.getCount() == 6
				&& activity.getString(R.string.used_space, "0.5M").equals(list.getItemAtPosition(2)));

		LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
		// The proxy returns null from every call and queues only the payload of receiveIOCtrlData
		// calls carrying command 16410.
		camera.registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("receiveIOCtrlData") && (int) args[2] == 16410)
						replies.add((byte[]) args[3]);
					return null;
				}));
		// Sends command 16409 with a 4-byte zero payload. poll returns null if no 16410 reply
		// arrives within ten seconds.
		camera.sendIOCtrl(0, 16409, new byte[4]);
		byte[] storage = replies.poll(10, TimeUnit.SECONDS);
		// The reply holds a little-endian int 1 at offset 0, a 16-byte name field at offset 4 and
		// a 64-byte token field at offset 20. trim strips their zero padding.
		assertEquals(1, Packet.byteArrayToInt_Little(storage, 0));
		assertEquals("dropbox", new String(storage, 4, 16, StandardCharsets.US_ASCII).trim());
		assertEquals(activity.token, new String(Arrays.copyOfRange(storage, 20, 84), StandardCharsets.US_ASCII).trim());

		// Row 5, the last of six, opens a dialog whose negative button must empty the event folder
		// while keeping the folder itself.
		list.performItemClick(null, 5, 5);
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> events.isDirectory() && events.list().length == 0);
	}
}
