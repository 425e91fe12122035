/*
 * Lists the files on a camera's SD card in a grid and downloads the selected ones into a Camwf
 * folder on external storage. onCreate finds the camera and device that match the intent's
 * dev_uuid and dev_uid and registers for their IO control answers, and a thread sends request
 * 1284. The 1285 answer fills the static filenameList and rebuilds the grid through msgHandler,
 * and clicks toggle the static itemSelected entries. The download button opens the progress
 * dialog, whose onPrepareDialog starts a worker that runs downloadFile per file, fed with 1287
 * pieces through filePieces, and reports to progresshandler as fileNumber*1000 + percent-1.
 */
package com.beltavan.camwf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.rendania.P2PCam264.CameraListActivity;
import com.rendania.P2PCam264.DeviceInfo;
import com.rendania.P2PCam264.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GridViewSDRecordActivity extends Activity implements
		IRegisterIOTCListener {

	private GridView photoListGridView;
	private Button photoDeleteBtn;
	private Button photoDownloadBtn;
	// per grid item: 1 = selected for download, 0 = not selected
	static int[] itemSelected = new int[30000];
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	/**
	 * Static list of names where index i is grid position i; receiveIOCtrlData replaces it whole
	 * rather than editing it.
	 */
	static ArrayList<String> filenameList;
	private ThreadSDRecordSendIOCtrl sdrecordThread;
	/**
	 * Static so ItemClickListener can call notifyDataSetChanged after changing an item's map.
	 */
	static SimpleAdapter saImageItems;
	private Handler progresshandler;
	private ProgressDialog progressDialog = null;
	private int nRDTIndex = -1;
	ArrayList<String> selectedFiles;
	/**
	 * Hands 1287 payloads from the listener callback to the blocking download thread.
	 */
	private final LinkedBlockingQueue<byte[]> filePieces = new LinkedBlockingQueue<byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gridview_activity);
		this.photoListGridView = (GridView) findViewById(R.id.myGrid);
		// itemSelected is static, so a selection from an earlier instance would otherwise carry
		// over.
		for (int i = 0; i < 30000; i++) {
			itemSelected[i] = 0;
		}
		this.photoDeleteBtn = (Button) findViewById(R.id.btn_delete);
		this.photoDownloadBtn = (Button) findViewById(R.id.btn_download);
		this.photoDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
					// Ends with a separator so downloadFile can append a file name directly.
					GridViewSDRecordActivity.this.ALBUM_PATH = Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "Camwf" + File.separator;
					File dirFirstFile = new File(
							GridViewSDRecordActivity.this.ALBUM_PATH);
					if (!dirFirstFile.exists()) {
						dirFirstFile.mkdir();
					}
					GridViewSDRecordActivity.this.selectedFiles = new ArrayList<String>();
					ArrayList<String> unselectedFiles = new ArrayList<String>();
					// Index i in filenameList matches grid position i, which is the index
					// ItemClickListener toggles in itemSelected.
					for (int i = 0; i < GridViewSDRecordActivity.filenameList
							.size(); i++) {
						if (GridViewSDRecordActivity.itemSelected[i] == 1) {
							GridViewSDRecordActivity.this.selectedFiles
									.add(GridViewSDRecordActivity.filenameList
											.get(i));
						} else {
							unselectedFiles
									.add(GridViewSDRecordActivity.filenameList
											.get(i));
						}
					}
					// showDialog calls onPrepareDialog each time, and that starts the download
					// thread; with nothing selected the click does nothing.
					if (GridViewSDRecordActivity.this.selectedFiles.size() > 0) {
						GridViewSDRecordActivity.this.showDialog(PROGRESS_DIALOG);
						Log.i("Have Log Download", "Have Log Download xxxxxx ");
						return;
					}
					return;
				}
				// Reached only when external storage is not mounted.
				Toast.makeText(
						GridViewSDRecordActivity.this,
						GridViewSDRecordActivity.this.getResources()
								.getString(R.string.tip4), Toast.LENGTH_SHORT).show();
			}
		});
		Bundle bundle = getIntent().getExtras();
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");
		Log.i("tag", "fileName 222 devUUID=" + devUUID + ",devUID=" + devUID);
		// Both UUID and UID must match, ignoring case; with no match mCamera stays null.
		Iterator<MyCamera> it = CameraListActivity.CameraList.iterator();
		while (it.hasNext()) {
			MyCamera camera = it.next();
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				this.mCamera = camera;
				this.mCamera.registerIOTCListener(this);
				Log.i("tag", "fileName 33333");
				break;
			}
		}
		Iterator<DeviceInfo> it2 = CameraListActivity.DeviceList.iterator();
		while (it2.hasNext()) {
			DeviceInfo dev = it2.next();
			if (devUUID.equalsIgnoreCase(dev.UUID)
					&& devUID.equalsIgnoreCase(dev.UID)) {
				this.mDevice = dev;
				Log.i("tag", "fileName 44444");
				break;
			}
		}
		// Starts empty so receiveIOCtrlData accepts the next 1285 list and the grid is empty until
		// then.
		filenameList = new ArrayList<>();
		this.sdrecordThread = new ThreadSDRecordSendIOCtrl();
		this.sdrecordThread.start();
		setGridView();
		this.progresshandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Recovers percent from arg1: 2057 gives 57 + 1 = 58 and the title shows file
					// 2057 / 1000 = 2.
					GridViewSDRecordActivity.this.progressDialog
							.setProgress(msg.arg1 % 1000 + 1);
					GridViewSDRecordActivity.this.progressDialog
							.setTitle(GridViewSDRecordActivity.this
									.getResources().getString(R.string.filenumber)
									+ msg.arg2
									+ "  "
									+ GridViewSDRecordActivity.this.getResources()
											.getString(R.string.currentfilenumber)
									+ (msg.arg1 / 1000));
					// Dismisses only at 100 percent on the last file; for 3 files the final arg1
					// 3100 gives progress 101, clamped to the max 100, and file 3.
					if (GridViewSDRecordActivity.this.progressDialog
							.getProgress() >= 100
							&& msg.arg2 == msg.arg1 / 1000) {
						GridViewSDRecordActivity.this.progressDialog.dismiss();
						break;
					}
					break;
				// Error path; the worker still goes on to the next file and later sends its final
				// what=0 message.
				case 1:
					GridViewSDRecordActivity.this.progressDialog.dismiss();
					Toast.makeText(
							GridViewSDRecordActivity.this,
							GridViewSDRecordActivity.this.getResources()
									.getString(R.string.downloaderro), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Sends 1284 with a 100-byte zero buffer and returns 0; its 1285 answer is ignored by
	 * receiveIOCtrlData once filenameList holds names.
	 */
	public int startDownloadFile() {
		byte[] sedbuf = new byte[100];
		this.mCamera.sendIOCtrl(0, 1284, sedbuf);
		return 0;
	}

	/**
	 * Asks the camera for the file (1286) and writes the pieces of its answer (1287: the file's size,
	 * -1 when it has none, then the bytes) to dir + fileName. Returns -1 when the file doesn't come.
	 */
	int downloadFile(String fileName, String dir, int file, int currentFile) throws IOException {
		// Drops pieces left over from an earlier file, for example after a timeout, so they are
		// not written into this one.
		this.filePieces.clear();
		this.mCamera.sendIOCtrl(0, 1286, fileName.getBytes(StandardCharsets.UTF_8));
		FileOutputStream out = null;
		long written = 0;
		long size;
		try {
			do {
				// Waits at most 10 seconds per piece; null means a timeout.
				byte[] piece = this.filePieces.poll(10, TimeUnit.SECONDS);
				// Every piece starts with a 4-byte little-endian size, read again from each piece;
				// the data follows at offset 4.
				if (piece == null || (size = Packet.byteArrayToInt_Little(piece, 0)) < 0) {
					return -1;
				}
				// Opened only after a good first piece, so a missing or -1 answer creates no file;
				// a later failure leaves the part already written.
				if (out == null) {
					out = new FileOutputStream(dir + fileName);
				}
				out.write(piece, 4, piece.length - 4);
				written += piece.length - 4;
				// For size 1000 and written 250, progress 25 and info currentFile*1000 + 24, which
				// the handler shows as 25; size 0 gives 100 and ends the loop after one piece.
				int progress = size == 0 ? 100 : (int) (written * 100 / size);
				MessageNotification(0, currentFile * 1000 + Math.max(progress, 1) - 1, file);
			} while (written < size);
			return 0;
		} catch (InterruptedException e) {
			return -1;
		} finally {
			// Runs on every exit, including the returns inside the loop.
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		// The Activity keeps the returned dialog, so it is built once and reused by
		// onPrepareDialog.
		case PROGRESS_DIALOG:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setTitle(getApplicationContext().getResources()
					.getString(R.string.prossess));
			break;
		}
		return this.progressDialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Subtracting the current progress resets the bar to 0 before each run.
			this.progressDialog.incrementProgressBy(-this.progressDialog
					.getProgress());
			this.progressDialog.setMax(100);
			// A new thread per showDialog, since downloadFile blocks on the queue and must stay
			// off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// Files go one after another; a failed file sends what=1 and the loop moves
					// on.
					for (int i = 0; i < GridViewSDRecordActivity.this.selectedFiles.size(); i++) {
						try {
							int ret = GridViewSDRecordActivity.this.startDownloadFile();
							if (ret < 0) {
								// arg1 is ignored by the case 1 branch; only the dismiss and toast
								// matter.
								GridViewSDRecordActivity.this.MessageNotification(1,
										GridViewSDRecordActivity.this.selectedFiles.size() * 1000 + 100,
										GridViewSDRecordActivity.this.selectedFiles.size());
							} else if (GridViewSDRecordActivity.this.downloadFile(
									GridViewSDRecordActivity.this.selectedFiles.get(i),
									GridViewSDRecordActivity.this.ALBUM_PATH,
									GridViewSDRecordActivity.this.selectedFiles.size(), i + 1) < 0) {
								GridViewSDRecordActivity.this.MessageNotification(1,
										GridViewSDRecordActivity.this.selectedFiles.size() * 1000 + 100,
										GridViewSDRecordActivity.this.selectedFiles.size());
							}
						} catch (IOException e) {
							GridViewSDRecordActivity.this.MessageNotification(1,
									GridViewSDRecordActivity.this.selectedFiles.size() * 1000 + 100,
									GridViewSDRecordActivity.this.selectedFiles.size());
						}
					}
					// size*1000 + 100 meets the dismiss rule in progresshandler: progress 101
					// clamped to 100 and current file equal to the count.
					GridViewSDRecordActivity.this.MessageNotification(0,
							GridViewSDRecordActivity.this.selectedFiles.size() * 1000 + 100,
							GridViewSDRecordActivity.this.selectedFiles.size());
				}
			}.start();
			break;
		}
	}

	private int getFileList(int[] ienable) {
		Log.i("tag", "fileName getFileList 0000000");
		byte[] sedbuf = new byte[2000];
		// Sends 1284 with a 2000-byte zero buffer and returns 0.
		this.mCamera.sendIOCtrl(0, 1284, sedbuf);
		return 0;
	}

	private void setGridView() {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
		for (int i = 0; i < filenameList.size(); i++) {
			HashMap<String, Object> map = new HashMap<>();
			// Icon chosen by the last three characters; a name needs at least three characters for
			// substring.
			String extension = filenameList.get(i).substring(
					filenameList.get(i).length() - 3);
			if (extension.equals("mp4") || extension.equals("avi")) {
				map.put("ItemImage", R.drawable.video_no_selected);
			} else {
				map.put("ItemImage", R.drawable.pic_no_selected);
			}
			map.put("ItemText", filenameList.get(i));
			lstImageItem.add(map);
		}
		// Each map's ItemImage and ItemText keys fill the Itembutton and ItemText views of
		// grid_item.
		saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item,
				new String[]{"ItemImage", "ItemText"}, new int[]{R.id.Itembutton, R.id.ItemText});
		this.photoListGridView.setAdapter(saImageItems);
		this.photoListGridView.setBackgroundColor(Color.WHITE);
		// Grid positions are the indexes ItemClickListener uses in itemSelected.
		this.photoListGridView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Sends one 1284 request when started, then ends.
	 */
	private class ThreadSDRecordSendIOCtrl extends Thread {
		private boolean bIsRunning = false;

		public void stopThread() {
			this.bIsRunning = false;
		}

		@Override
		public void run() {
			Log.i("tag", "fileName getFileList 0000000");
			byte[] sedbuf = new byte[100];
			GridViewSDRecordActivity.this.mCamera.sendIOCtrl(0, 1284, sedbuf);
			Log.i("tag", "fileName getFileList 11111");
		}
	}

	/**
	 * This overload goes to msgHandler, where arg1 is a status; 3 rebuilds the grid from
	 * filenameList.
	 */
	public void MessageNotification(int msgIndex) {
		Message msg = this.msgHandler.obtainMessage();
		msg.arg1 = msgIndex;
		this.msgHandler.sendMessage(msg);
	}

	/**
	 * Posts from the worker thread to progresshandler: what is 0 for progress or 1 for an error,
	 * arg1 the encoded progress, arg2 the file count.
	 */
	public void MessageNotification(int msgIndex, int info, int filenum) {
		Message msg = this.progresshandler.obtainMessage();
		msg.arg1 = info;
		msg.arg2 = filenum;
		msg.what = msgIndex;
		this.progresshandler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so setGridView runs there; it switches on
	 * arg1, not what.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 3:
				GridViewSDRecordActivity.this.setGridView();
				return;
			default:
				return;
			}
		}
	};
	private final int PROGRESS_DIALOG = 1;
	/**
	 * Set by the download click before the worker thread reads it.
	 */
	String ALBUM_PATH = null;

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// 1285 lists the SD card's files, one a line. The list fills the grid once; the lists that
		// startDownloadFile brings keep the grid and its selection as they are.
		if (avIOCtrlMsgType == 1285 && data.length > 0 && filenameList.isEmpty()) {
			// String.split drops trailing empty strings, so "a.jpg\nb.mp4\n" gives [a.jpg, b.mp4].
			filenameList = new ArrayList<String>(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\n")));
			// Posts to msgHandler so the grid is rebuilt on the main thread.
			MessageNotification(3);
		} else if (avIOCtrlMsgType == 1287) {
			// Pieces that arrive with no download waiting stay queued until the next downloadFile
			// clears them.
			this.filePieces.add(data);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void recvH264DecodedData(Camera camera, int avChannel, byte[] decodeByte, int[] nSize) {

	}

	@Override
	public void recvUpdateOpengl(Camera camera, int nWidth, int nHeight) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("xxxx", "SD onDestroy()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("xxxx", "SD onStop()");
		if (this.nRDTIndex >= 0) {
			Log.i("xxxx", "SD onStop() 1111");
		}
		if (this.mCamera != null) {
			// After this no 1287 pieces arrive, so a running download returns -1 after its
			// 10-second wait.
			this.mCamera.unregisterIOTCListener(this);
		}
		if (this.sdrecordThread != null) {
			this.sdrecordThread.stopThread();
		}
	}
}
