/*
 * Opens CameraListActivity and checks that the list has one row per entry of the cameras resource.
 * It then taps row 1 twice, picking each dialog item in turn, and checks the started screen and
 * that its two extras, joined by a space, give back the resource entry.
 */
package com.rendania.P2PCam264;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.beltavan.camwf.GridViewSDRecordActivity;
import com.beltavan.camwf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {
	@Test
	public void listsTheCamerasAndOpensTheScreensOfTheTappedOne() {
		CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.cameraListView);
		String[] cameras = activity.getResources().getStringArray(R.array.cameras);
		assertEquals(cameras.length, list.getAdapter().getCount());
		Class<?>[] screens = { GridViewSDRecordActivity.class, CloudStorageActivity.class };
		for (int screen = 0; screen < screens.length; screen++) {
			// Row 1 needs at least two entries in the cameras resource.
			list.performItemClick(null, 1, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(screen);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[screen].getName(), intent.getComponent().getClassName());
			assertEquals(cameras[1], intent.getStringExtra("dev_uuid") + " " + intent.getStringExtra("dev_uid"));
		}
	}
}
