/*
 * Puts four media files and a text file in the Camwf album folder and checks that
 * PicAndVideoListActivity lists only the four. It then long-presses a row to show its delete
 * button, and checks that the file leaves both disk and list. Finally it taps a video and a
 * picture and checks that each opens an ACTION_VIEW intent with a file URI and the expected MIME
 * type.
 */
package com.beltavan.camwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicAndVideoListActivityTest {
	private ListView list;

	private String name(int position) {
		// Builds a fresh row view from the adapter instead of reading one on screen, so no layout
		// pass is needed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.picvideofilename)).getText().toString();
	}

	private int position(String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (name(i).equals(name))
				return i;
		// -1 marks a missing name, which the test asserts after the delete.
		return -1;
	}

	private View row(String name) {
		return list.getAdapter().getView(position(name), null, list);
	}

	@Test
	public void listsDeletesAndOpensTheAlbumFiles() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "Camwf");
		album.mkdirs();
		for (String name : new String[] { "rec1.mp4", "pic_1.jpg", "LDV2.avi", "PIC3.png", "notes.txt" })
			new File(album, name).createNewFile();
		PicAndVideoListActivity activity = Robolectric.buildActivity(PicAndVideoListActivity.class).setup().get();
		list = activity.getListView();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(name(i));
		// notes.txt is left out, and comparing sets ignores the list's order.
		assertEquals(Set.of("rec1.mp4", "pic_1.jpg", "LDV2.avi", "PIC3.png"), names);

		View row = row("LDV2.avi");
		View delete = row.findViewById(R.id.img_delete);
		assertEquals(View.GONE, delete.getVisibility());
		// Calls the long-click listener directly with the same row the delete view came from, so
		// that view's visibility change can be checked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position("LDV2.avi"), 0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertFalse(new File(album, "LDV2.avi").exists());
		assertEquals(3, list.getCount());
		assertEquals(-1, position("LDV2.avi"));
		assertEquals(activity.getString(R.string.deletefilesuc), ShadowToast.getTextOfLatestToast());

		// Each file name paired with the MIME type its view intent must carry, with the wildcard
		// type for the png.
		String[][] opens = { { "rec1.mp4", "video/mp4" }, { "PIC3.png", "image/*" } };
		for (String[] open : opens) {
			list.performItemClick(row(open[0]), position(open[0]), 0);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(open[1], intent.getType());
			assertEquals("file", intent.getData().getScheme());
			assertEquals(open[0], intent.getData().getLastPathSegment());
		}
	}
}
