package com.beltavan.camwf;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener() {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.i("111111", "onItemClickxxxxxx");
		HashMap<String, Object> map = (HashMap) arg0.getItemAtPosition(arg2);
		String name = (String) map.get("ItemText");
		// Toggles the selection at this position. The map is the adapter's own row, so changing it
		// and calling notifyDataSetChanged redraws the icon.
		if (GridViewSDRecordActivity.deviceIsOnline2[arg2] == 0) {
			String newStr = name.substring(name.length() - 3);
			if (newStr.equals("mp4") || newStr.equals("avi")) {
				map.put("ItemImage", R.drawable.video_selected);
			} else {
				map.put("ItemImage", R.drawable.pic_selected);
			}
			GridViewSDRecordActivity.deviceIsOnline2[arg2] = 1;
		} else {
			String newStr2 = name.substring(name.length() - 3);
			if (newStr2.equals("mp4") || newStr2.equals("avi")) {
				map.put("ItemImage", R.drawable.video_no_selected);
			} else {
				map.put("ItemImage", R.drawable.pic_no_selected);
			}
			GridViewSDRecordActivity.deviceIsOnline2[arg2] = 0;
		}
		GridViewSDRecordActivity.saImageItems.notifyDataSetChanged();
	}
}
