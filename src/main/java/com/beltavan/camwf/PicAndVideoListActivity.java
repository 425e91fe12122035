/*
 * Lists media files from the Camwf folder under external storage, opens a tapped file in another
 * app through ACTION_VIEW, and deletes a file from a row button that a long press reveals.
 * onCreate creates mData, binds MyAdapter, fills mData with allPicAndVideoList, then refreshes.
 * mData holds bare file names indexed by row position, and every handler resolves a name against
 * the Camwf folder.
 */
package com.beltavan.camwf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicAndVideoListActivity extends ListActivity {
	private ImageView img_delete;
	private ListView listView;
	 private List<String> mData;
	 private MyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<String>();
		adapter = new MyAdapter(this);
		setListAdapter(adapter);
		allPicAndVideoList();
		// The list was bound while empty and filled afterwards, so the adapter is told to redraw.
		adapter.notifyDataSetChanged();
		listView = this.getListView();
		// Returning true consumes the long press; getView hides the button again whenever it
		// rebinds that row.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
				// reveal the delete button of the pressed row
				Button delete = ((Button) view.findViewById(R.id.img_delete));
				 delete.setVisibility(View.VISIBLE);
				return true;
			}
		});
		

	}

	/**
	 * Only an existing regular file is deleted, then its entry removed and the list redrawn; e.g.
	 * mData ["a.mp4", "b.png"] with position 1 deletes Camwf/b.png and leaves ["a.mp4"].
	 * Exceptions are printed and ignored.
	 */
	private void deleteFileName(int position) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Camwf");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			File file = new File(dir, mData.get(position)
					.trim());
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
					mData.remove(position);
					adapter.notifyDataSetChanged();
					Toast filesUc = Toast.makeText(PicAndVideoListActivity.this, getResources().getString(R.string.deletefilesuc),
							Toast.LENGTH_SHORT);
					filesUc.show();
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a fixed toast and puts the selected item's id into the title before the default
	 * handling.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		Toast.makeText(this, "\u0461\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		setTitle("\ufffd\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd\ufffd\u0135\ufffd" + item.getItemId() + "\ufffd\ufffd\ufffd\ufffd\u013f");
		return super.onContextItemSelected(item);
	}

	/**
	 * Appends, without clearing mData, every name containing "mp4", "pic", "LDV" or "PIC",
	 * case-sensitively: "PIC_001.jpg" and "mp4notes.txt" qualify, "clip.MP4" does not.
	 */
	public void allPicAndVideoList() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Camwf");
		Toast.makeText(this, dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File[] files = dir.listFiles();
		// listFiles returns null when the folder can't be listed, leaving mData unchanged.
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				if (fileName.indexOf("mp4") != -1
						|| fileName.indexOf("pic") != -1|| fileName.indexOf("LDV") != -1|| fileName.indexOf("PIC") != -1) {

					mData.add(fileName);

				}
			}
		}
		
	}

	/**
	 * Cached child views, kept as the row's tag so findViewById runs only on inflate.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView filename;
		public Button imgDelete;

	}

	/**
	 * getItem and getItemId return null and 0; the handlers index mData directly.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.picvideo_listitem,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.pivvideo_imgview);
				holder.filename = (TextView) convertView.findViewById(R.id.picvideofilename);
				holder.imgDelete = (Button) convertView.findViewById(R.id.img_delete);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			String str = mData.get(position);
			// Only ".mp4" and ".png" suffixes set an icon here.
			if(str.endsWith(".mp4")){
				holder.img.setBackgroundResource(R.drawable.wf_video);
			}else if(str.endsWith(".png")){
				holder.img.setBackgroundResource(R.drawable.wf_picture);
			}
			 
			holder.filename
					.setText(mData.get(position));
			holder.imgDelete.setBackgroundResource(R.drawable.wf_deletefile);
			holder.imgDelete.setVisibility(View.GONE);
			// The listener deletes whatever name sits at this bind's position when clicked.
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {
					deleteFileName(position);
				}
			});
			return convertView;
		}

	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		String filename =mData.get(position);
		if(filename.endsWith(".mp4")){
			Intent intent = new Intent(Intent.ACTION_VIEW);  

        intent.setDataAndType(Uri.parse("file://"+Environment.getExternalStorageDirectory()+"/Camwf/"+filename), "video/mp4");    

        startActivity(intent);
		}else{
			Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
			File f = new File(Environment.getExternalStorageDirectory(),"/Camwf/"+filename);
			newIntent.setDataAndType(Uri.parse("file://"+f.getPath()), "image/*");
			startActivity(newIntent);
		}
		
		
		Log.v("MyListView4-click", mData.get(position));
	}
	/**
	 * Fixed dialog whose positive button does nothing beyond closing it.
	 */
	public void showInfo(){
		new AlertDialog.Builder(this)
				.setTitle("\ufffd\u04b5\ufffdlistview")
				.setMessage("\ufffd\ufffd\ufffd\ufffd...")
				.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
