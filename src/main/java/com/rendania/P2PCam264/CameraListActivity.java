/*
 * Builds the camera list from the cameras string-array resource, where each entry is a UUID and a
 * UID separated by a space. It fills two static lists in the same order and shows the UIDs. A tap
 * opens a dialog: its first item starts GridViewSDRecordActivity and its second starts
 * CloudStorageActivity, each given the tapped device's UUID and UID as extras.
 */
package com.rendania.P2PCam264;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltavan.camwf.GridViewSDRecordActivity;
import com.beltavan.camwf.PicAndVideoListActivity;
import com.beltavan.camwf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cameras of the cameras setting; a tap offers that camera's SD card records and cloud
 * storage.
 */
public class CameraListActivity extends SherlockActivity {
	/**
	 * Index i here and in DeviceList describe the same camera, because both lists are appended
	 * together below. Tests clear and refill this list.
	 */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list);
		// The cameras outlive this screen, so they are created once.
		if (CameraList.isEmpty()) {
			for (String camera : getResources().getStringArray(R.array.cameras)) {
				// An entry such as "abc 123" gives UUID abc and UID 123. An entry with no space
				// throws on ids[1].
				String[] ids = camera.split(" ");
				CameraList.add(new MyCamera(ids[0], ids[1]));
				DeviceList.add(new DeviceInfo(ids[0], ids[1]));
			}
		}
		List<String> names = new ArrayList<String>();
		for (DeviceInfo device : DeviceList)
			names.add(device.UID);
		ListView listView = (ListView) findViewById(R.id.cameraListView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				CharSequence[] screens = { getText(R.string.sd_records), getText(R.string.cloud_storage) };
				new AlertDialog.Builder(CameraListActivity.this).setTitle(DeviceList.get(position).UID)
						.setItems(screens, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 leads to the SD card records and item 1 to cloud storage,
								// matching the order of screens.
								Intent intent = new Intent(CameraListActivity.this,
										which == 0 ? GridViewSDRecordActivity.class : CloudStorageActivity.class);
								// Both extras come from the same DeviceList entry. The tests open
								// these screens with the same two keys.
								intent.putExtra("dev_uuid", DeviceList.get(position).UUID);
								intent.putExtra("dev_uid", DeviceList.get(position).UID);
								startActivity(intent);
							}
						}).show();
			}
		});
	}

	public void album(View view) {
		startActivity(new Intent(this, PicAndVideoListActivity.class));
	}
}
