/*
 * Drives GridViewSDRecordActivity under Robolectric against a temporary folder named by the
 * camera.sdcard system property, with one camera registered in the static camera lists. Each test
 * writes files there, opens the screen, waits for the grid to list them, then taps items and
 * presses the download button. The first test checks that only the selected files are copied byte
 * for byte into the Camwf folder and that the selections survive. The second checks that a file
 * removed before the download ends in the download error toast.
 */
package com.beltavan.camwf;

import static com.rendania.P2PCam264.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.rendania.P2PCam264.CameraListActivity;
import com.rendania.P2PCam264.DeviceInfo;
import com.rendania.P2PCam264.MyCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridViewSDRecordActivityTest {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	private File sdcard;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		sdcard = temporaryFolder.newFolder();
		System.setProperty("camera.sdcard", sdcard.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears what earlier runs left in the static list, then adds the camera that the intent
		// in open names.
		CameraListActivity.CameraList.clear();
		CameraListActivity.CameraList.add(new MyCamera("sd-uuid", "SDUID"));
		CameraListActivity.DeviceList.add(new DeviceInfo("sd-uuid", "SDUID"));
	}

	/**
	 * Runs the full lifecycle with the same extras CameraListActivity sends. It then polls until
	 * the grid holds the given number of items, since the listing fills in later.
	 */
	private GridViewSDRecordActivity open(int files) throws Exception {
		Intent intent = new Intent().putExtra("dev_uuid", "sd-uuid").putExtra("dev_uid", "SDUID");
		GridViewSDRecordActivity activity = Robolectric.buildActivity(GridViewSDRecordActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter().getCount() == files);
		return activity;
	}

	/**
	 * Looks items up by their ItemText entry instead of assuming an order. An unknown name fails
	 * the test.
	 */
	private int position(String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText").equals(name))
				return i;
		throw new AssertionError(name);
	}

	private Object icon(String name) {
		return ((Map<?, ?>) grid.getAdapter().getItem(position(name))).get("ItemImage");
	}

	/** Taps the file's item and returns the icon it then shows. */
	private Object tap(String name) {
		grid.performItemClick(null, position(name), 0);
		return icon(name);
	}

	@Test
	public void listsSelectsAndDownloadsTheCameraFiles() throws Exception {
		byte[] video = new byte[5000];
		// The fixed seed makes the 5000 random bytes the same on every run, so a mismatch can be
		// reproduced.
		new Random(1).nextBytes(video);
		Files.write(new File(sdcard, "rec1.mp4").toPath(), video);
		Files.write(new File(sdcard, "PIC0001.jpg").toPath(), new byte[] { 1, 2, 3 });
		// Listed but never selected, so it must not be downloaded.
		Files.write(new File(sdcard, "rec2.avi").toPath(), new byte[] { 4 });
		GridViewSDRecordActivity activity = open(3);

		assertEquals(R.drawable.video_selected, tap("rec1.mp4"));
		assertEquals(R.drawable.pic_selected, tap("PIC0001.jpg"));
		activity.findViewById(R.id.btn_download).performClick();
		// The download runs while this progress dialog shows, and the dialog closing marks the
		// end.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());

		File album = new File(Environment.getExternalStorageDirectory(), "Camwf");
		assertArrayEquals(video, Files.readAllBytes(new File(album, "rec1.mp4").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(album, "PIC0001.jpg").toPath()));
		// Exactly two files, so the unselected rec2.avi was not copied.
		assertEquals(2, album.list().length);
		// the lists that came back during the download left the selection as it was
		assertEquals(R.drawable.video_selected, icon("rec1.mp4"));
		assertEquals(R.drawable.video_no_selected, icon("rec2.avi"));
		// The album screen reads the same Camwf folder, so it should list the two downloads.
		PicAndVideoListActivity albumList = Robolectric.buildActivity(PicAndVideoListActivity.class).setup().get();
		assertEquals(2, albumList.getListView().getCount());
	}

	@Test
	public void aFileTheCameraCannotSendEndsInTheDownloadError() throws Exception {
		File file = new File(sdcard, "gone.mp4");
		Files.write(file.toPath(), new byte[] { 1 });
		GridViewSDRecordActivity activity = open(1);
		// Deleted after the listing, so the item still shows but the file can no longer be read.
		file.delete();

		tap("gone.mp4");
		activity.findViewById(R.id.btn_download).performClick();
		// Polls, because the error toast comes from the background download.
		waitUntil(() -> activity.getString(R.string.downloaderro).equals(ShadowToast.getTextOfLatestToast()));
	}
}
