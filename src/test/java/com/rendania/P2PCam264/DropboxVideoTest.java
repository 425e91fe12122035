/*
 * Exercises DropboxVideo against a temporary folder named by the dropbox.folder property, with
 * events kept in a VIDEOUID subfolder. The first test copies a sample video resource in, plays it,
 * and collects each frame a proxy listener receives. It expects three 160x112 frames as separate
 * Bitmap objects once the player thread has exited. The second creates three empty event files,
 * one before the queried range, and expects the listener to report exactly the two inside it, in
 * any order, with no image URL from the earlier day.
 */
package com.rendania.P2PCam264;

import static com.rendania.P2PCam264.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropboxVideoTest {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	private File events;

	@Before
	public void setUp() throws Exception {
		File dropbox = temporaryFolder.newFolder();
		System.setProperty("dropbox.folder", dropbox.getPath());
		events = new File(dropbox, "VIDEOUID");
		events.mkdir();
	}

	@Test
	public void playsAnEventVideoFrameByFrame() throws Exception {
		try (InputStream video = getClass().getResourceAsStream("event.mp4")) {
			Files.copy(video, new File(events, "20261213101500.mp4").toPath());
		}
		List<String> frames = new ArrayList<String>();
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		DropboxVideo dropboxVideo = new DropboxVideo();
		dropboxVideo.initWithDropboxVideo("key", "secret");
		// Every call through the proxy is treated as a frame delivery, with the Bitmap at argument
		// index 2.
		dropboxVideo.addIRegisterIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (proxy, method, args) -> {
					Bitmap frame = (Bitmap) args[2];
					bitmaps.add(frame);
					frames.add(frame.getWidth() + "x" + frame.getHeight());
					return null;
				}));
		dropboxVideo.playVideo("/VIDEOUID/20261213101500.mp4");
		// Waits first for the player thread to exit, then separately until all three frames have
		// arrived.
		waitUntil(() -> dropboxVideo.isExitThread);
		waitUntil(() -> frames.size() == 3);
		assertEquals(Arrays.asList("160x112", "160x112", "160x112"), frames);
		// Each frame is its own bitmap, which the decoder neither rewrites nor recycles.
		assertNotSame(bitmaps.get(0), bitmaps.get(1));
		assertNotSame(bitmaps.get(1), bitmaps.get(2));
	}

	@Test
	public void listsTheEventsOfTheDateRange() throws Exception {
		for (String name : new String[] { "20261212235900.mp4", "20261213101500.mp4", "20261214080000.mp4" })
			new File(events, name).createNewFile();
		TestSupport.loginNewUser(true);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		List<Long> dates = new ArrayList<Long>();
		// A one-element array lets the inner listener write the count, and -1 means nothing has
		// loaded yet.
		int[] loaded = { -1 };
		DropboxVideo dropboxVideo = new DropboxVideo();
		dropboxVideo.addDropboxVideoListener(new DropboxVideo.DropboxVideoListener() {
			public void DidLoadDropboxVideoEvent(int eventNum) {
				loaded[0] = eventNum;
			}

			public void DropboxVideoEvent(int errorType, long date, int videoType, String imageUrl) {
				dates.add(date);
				assertFalse(imageUrl, imageUrl.contains("20261212"));
			}
		});
		// The range runs from the start of the second file's day to the last second of the next
		// day. The first file, a minute before midnight, falls outside, and the other two fall
		// inside.
		dropboxVideo.getVideoList("/VIDEOUID", format.parse("20261213000000").getTime(), format.parse("20261214235959").getTime());
		waitUntil(() -> loaded[0] >= 0);
		assertEquals(2, loaded[0]);
		// Sorted because the events may arrive in any order.
		dates.sort(null);
		// The expected times are the file names parsed with the same pattern.
		assertEquals(Arrays.asList(format.parse("20261213101500").getTime(), format.parse("20261214080000").getTime()), dates);
	}
}
