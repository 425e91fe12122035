/*
 * Toggles a grid item's selection: it flips its GridViewSDRecordActivity.itemSelected entry
 * between 0 and 1, swaps the map's icon for the selected or unselected video or picture image by
 * the name's last three letters, and refreshes the shared adapter.
 */
package com.beltavan.camwf;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("111111", "onItemClickxxxxxx");
		// This is the map setGridView built, so editing it and notifying the adapter redraws the
		// icon.
		HashMap<String, Object> map = (HashMap) parent.getItemAtPosition(position);
		String name = (String) map.get("ItemText");
		// position indexes the 30000-entry itemSelected array.
		if (GridViewSDRecordActivity.itemSelected[position] == 0) {
			String extension = name.substring(name.length() - 3);
			if (extension.equals("mp4") || extension.equals("avi")) {
				map.put("ItemImage", R.drawable.video_selected);
			} else {
				map.put("ItemImage", R.drawable.pic_selected);
			}
			GridViewSDRecordActivity.itemSelected[position] = 1;
		} else {
			String extension = name.substring(name.length() - 3);
			if (extension.equals("mp4") || extension.equals("avi")) {
				map.put("ItemImage", R.drawable.video_no_selected);
			} else {
				map.put("ItemImage", R.drawable.pic_no_selected);
			}
			GridViewSDRecordActivity.itemSelected[position] = 0;
		}
		GridViewSDRecordActivity.saImageItems.notifyDataSetChanged();
	}
}
