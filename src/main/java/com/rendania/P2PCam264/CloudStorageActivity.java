/*
 * Lets the user choose whether a camera stores data on Dropbox or nowhere, and shows the Dropbox
 * used space, total capacity, a reauthorize row and an empty-data row. onCreate builds one checked
 * list, finds the camera and asks it for device info and its storage setting. The replies arrive
 * through receiveIOCtrlData and drive the firmware check and the list. onResume asks CameraClient
 * for a stored access token. On success it builds a Dropbox session, loads the quota on a worker
 * thread and, if Dropbox is the chosen mode, pushes the token to the camera. Row taps map list
 * positions to sections and either change the camera setting, start authorization or empty the
 * camera's Dropbox folder.
 */
package com.rendania.P2PCam264;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.beltavan.camwf.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudStorageActivity extends SherlockActivity implements IRegisterIOTCListener {
	
	/**
	 * reloadTableView uses the ordinal as the checked row, so the constants must stay in this
	 * order: 0 for the no-storage row and 1 for the Dropbox row.
	 */
	enum CloudeStorageModel
	{
		NO_CLOUDE_STORAGE,
		DROPBOX_CLOUDE_STORAGE;
	}
	/**
	 * Set only by taps in section 0, not by the camera's reply. The token callback reads it to
	 * decide whether to send the token to the camera.
	 */
	CloudeStorageModel cloudeStorageModel;
	private MyCamera mCamera;
	DropboxAPI<AndroidAuthSession> mApi;
	/**
	 * Becomes true once a token reply is parsed. Choosing Dropbox then sends the stored token
	 * instead of starting authorization.
	 */
	boolean isCloudAcount;
	String token;
	String secret;
	private ProgressDialog dialog;
	/**
	 * Backing list of the adapter, rebuilt by reloadTableView with either 2 rows or 6 rows.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Only ever 0 or 1, since it comes from a section 0 row or a mode ordinal, so rows past the
	 * first two are never drawn checked.
	 */
	private int checkedRow;
	/**
	 * Formatted quota texts, empty until loadDropboxAccount finishes; reloadTableView puts them
	 * into section 1.
	 */
	private String usedCapacity = "";
	private String capacity = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_storage);
		// One list holds the sections' rows: section 0 has two, section 1 three, section 2 one.
		ListView listView = (ListView) findViewById(R.id.cloudListView);
		// The check state is taken from checkedRow rather than the ListView, so exactly one of the
		// first two rows shows a check.
		this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				view.setChecked(position == checkedRow);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: position 4 gives section 1, row 2 (reauthorize), and position 5 gives
				// section 2, row 0 (empty data). Positions from 2 upward exist only while the
				// six-row Dropbox layout is shown.
				if (position < 2) {
					didSelectedTableView(0, position);
				} else if (position < 5) {
					didSelectedTableView(1, position - 2);
				} else {
					didSelectedTableView(2, 0);
				}
			}
		});
		
		// Assume no account and no storage until the token and camera replies arrive.
		this.isCloudAcount = false;
		this.cloudeStorageModel = CloudeStorageModel.NO_CLOUDE_STORAGE;
		getCamera();
	}

	private void getCamera() {
		// The dialog is dismissed by the device info reply or by the back key.
		this.dialog = ProgressDialog.show(CloudStorageActivity.this, "", getResources().getText(R.string.Processing), true, true);
		Bundle bundle = this.getIntent().getExtras();
		String devUUID = bundle.getString("dev_uuid");
		
		String devUID = bundle.getString("dev_uid");
		// The first camera whose UUID and UID both match, ignoring case, is used. Registering the
		// listener is what routes its replies to receiveIOCtrlData.
		for (MyCamera camera : CameraListActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())){
				this.mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		// The reply to this request feeds isSupportCloudeStorage.
		mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		// 16409: query the camera's current network storage setting
		mCamera.sendIOCtrl(0, 16409, AVIOCTRLDEFs.SMsgAVIoctrlExGetNetStorageResp.parseContent());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is added before getAccessToken so the reply is caught. Returning from the
		// authorization screen runs onResume again, so the token is fetched anew.
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
			
			@Override
			public void serverResult(String typeString, JSONArray resultJSONArray) {
				if(typeString.equals("RECEIVE_ACCESSTOKEN_OK")){
					// The token key and secret are read from array indexes 1 and 2, so at least
					// three entries are required. Shorter or malformed replies leave the account,
					// token and secret as they were.
					if(resultJSONArray.length() > 2){
						try{
							token = resultJSONArray.getJSONObject(1).getString("TokenKey");
							secret = resultJSONArray.getJSONObject(2).getString("TokenSecret");
							isCloudAcount = true;
							AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
				        	AndroidAuthSession session = new AndroidAuthSession(appKeys, DropboxVideo.ACCESS_TYPE);
				        	AccessTokenPair tokens = new AccessTokenPair(token, secret);
				        	session.setAccessTokenPair(tokens);
					        mApi = new DropboxAPI<AndroidAuthSession>(session);
					        // Fetches the quota with the new session so section 1 can show it.
					        loadDropboxAccount();
					        // This completes a Dropbox choice made without an account.
					        // startOauthActivity runs, the user returns, this token reply arrives,
					        // and the setting is sent.
					        if(cloudeStorageModel == CloudeStorageModel.DROPBOX_CLOUDE_STORAGE){
					        	// 16411: set the camera's network storage
					        	mCamera.sendIOCtrl(0, 16411, AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq.parseContent(1, "dropbox", token, secret));
					        }
			        	}catch(JSONException e){
			        		e.printStackTrace();
			        	}
					}
				}else if(typeString.equals("RECEIVE_ACCESSTOKEN_FAIL_ACCESSTOKEN_NULL")){
					isCloudAcount = false;
				}
			}
		});
		CameraClient.shareCameraClient().getAccessToken();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCamera.unregisterIOTCListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		System.out.println("onKeyDown");
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// The progress dialog is closed before finishing. Any other key goes to the
	        	// default handling.
	        	dialog.dismiss();
	            finish();
	        	result = true;
	        	break;
	        default:
	            result = super.onKeyDown(keyCode, event);
	            break;
	    }
	    
	    return result;
	}
	private void loadDropboxAccount() {
		// accountInfo is a blocking network call, so it runs off the UI thread. Results are posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final DropboxAPI.Account account = mApi.accountInfo();
					System.out.println("get account " + account.quotaNormal);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Rounds to one decimal. For example, a quotaNormal of 1610612736
							// gives 1.5, shown as "1.5G". Values of 1 GB or less use MB instead:
							// 524288000 gives "500.0M", and exactly 1073741824 gives "1024.0M".
							float usedCapacity = (float)Math.round(account.quotaNormal / (1024f * 1024 * 1024) * 10) / 10.0f;
							String strUsedCapacity = "";
							if(usedCapacity > 1){
								strUsedCapacity = String.valueOf(usedCapacity) + "G";
							}else{
								usedCapacity = (float)Math.round(account.quotaNormal / (1024f * 1024) * 10) / 10.0f;
								strUsedCapacity = String.valueOf(usedCapacity) + "M";
							}
							
							// Total capacity is always in GB, for example 2147483648 gives "2.0G".
							float capacity = (float)Math.round(account.quota / (1024f * 1024 * 1024) * 10) / 10.0f;
							String strCapacity = String.valueOf(capacity) + "G";
							CloudStorageActivity.this.usedCapacity = strUsedCapacity;
							CloudStorageActivity.this.capacity = strCapacity;
							// Section 1 shows them while Dropbox is chosen.
							if (rows.size() > 2) {
								reloadTableView(CloudeStorageModel.DROPBOX_CLOUDE_STORAGE);
							}
						}
					});
				} catch (DropboxException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void startOauthActivity() {
		// Any server result dismisses this dialog.
		this.dialog = ProgressDialog.show(CloudStorageActivity.this, "", getResources().getText(R.string.Processing));
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
			
			@Override
			public void serverResult(String typeString, JSONArray resultJSONArray) {
				dialog.dismiss();
				// Only a successful reply opens the authorization screen, with the URL from array
				// index 1. If the URL is missing, the screen starts without the extra.
				if(typeString.equals("AUTHAUTH_TOKEN_OK")){
					Intent intent = new Intent();
					intent.setClass(CloudStorageActivity.this, OauthCloudeActivity.class);
					try {
						intent.putExtra("oauthURL", resultJSONArray.getJSONObject(1).getString("URL"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		CameraClient.shareCameraClient().sendAuthOauthTokenMessage();
	}
	private void didSelectedTableView(int section, int row) {
		// In section 0, row 0 turns storage off on the camera with parseContent(0), and row 1
		// selects Dropbox.
		if(section == 0){
			checkMarkTableView1(row);
			if(row == 0){
				cloudeStorageModel = CloudeStorageModel.NO_CLOUDE_STORAGE;
				mCamera.sendIOCtrl(0, 16411, AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq.parseContent(0));
				reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
			}else if(row == 1){
				cloudeStorageModel = CloudeStorageModel.DROPBOX_CLOUDE_STORAGE;
				reloadTableView(CloudeStorageModel.DROPBOX_CLOUDE_STORAGE);
				if(!isCloudAcount){
					startOauthActivity();
        		}else{
        			mCamera.sendIOCtrl(0, 16411, AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq.parseContent(1, "dropbox", token, secret));
        		}
			}
		}else if(section == 1){
			// Rows 0 and 1 of section 1 only show quota, so only row 2 (reauthorize) acts.
			if(row == 2){
        		startOauthActivity();
			}
		}else if(section == 2){
			if(row == 0){
        		// The button labeled cancel does nothing. The continue button deletes the folder
        		// named after the camera UID and recreates it empty, on a worker thread because
        		// both are network calls.
        		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        		alertbox.setMessage(this.getText(R.string.empty_data));
        		alertbox.setPositiveButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface arg0, int arg1) {
        				
        			}
        		});
        		alertbox.setNegativeButton(this.getText(R.string.continue_alert), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface arg0, int arg1) {
        				new Thread(new Runnable() {
        					
        					@Override
        					public void run() {
        						try {
        							System.out.println("delete/" + mCamera.getUID());
        							// Both calls share one try, so if delete throws, createFolder
        							// is skipped and the exception is only printed.
        							mApi.delete("/" + mCamera.getUID());
        							mApi.createFolder("/" + mCamera.getUID());
        						} catch (DropboxException e) {
        							e.printStackTrace();
        						}
        					}
        				}).start();
        			}
        		});
        		alertbox.show();
        	}
		}
	}
	private void checkMarkTableView1(int row) {
		checkedRow = row;
		// Redraws the rows so getView applies the new checkedRow.
		adapter.notifyDataSetChanged();
	}
	// Cloud storage needs firmware newer than 1.2.x
	private boolean isSupportCloudeStorage(byte[] data) {
		// Reads a little-endian int at offset 32 of the device info reply. It is then split with
		// the highest byte as major and the next byte as minor. Example: 0x01030000 gives major 1,
		// minor 3, so it returns true; 0x01020500 gives major 1, minor 2, so it returns false.
		int srcversion = Packet.byteArrayToInt_Little(data, 32);
    	
    	byte[] bVersion = new byte[4];
		bVersion[3] = (byte)srcversion;
        bVersion[2] = (byte)(srcversion >>> 8);
        bVersion[1] = (byte)(srcversion >>> 16);
        bVersion[0] = (byte)(srcversion >>> 24);
        
        int majorVersion = bVersion[0] & 0xFF;
        int minorVersion = bVersion[1] & 0xFF;
        // Major 0 is rejected, major 1 needs minor 3 or more, and major 2 or more is always
        // accepted.
        if(majorVersion >= 1){
        	if(majorVersion == 1){
        		if(minorVersion <= 2){
        			return false;
        		}
        	}
        	return true;
        }
        return false;
	}
	/**
	 * Rebuilds the list from the given mode only; it does not change cloudeStorageModel.
	 */
	private void reloadTableView(CloudeStorageModel _cloudeStorageModel) {
		rows.clear();
		rows.add(getString(R.string.no_cloud_storage));
		rows.add(getString(R.string.dropbox));
		if (_cloudeStorageModel == CloudeStorageModel.DROPBOX_CLOUDE_STORAGE) {
			rows.add(getString(R.string.used_space, usedCapacity));
			rows.add(getString(R.string.capacity, capacity));
			rows.add(getString(R.string.reauthorize));
			rows.add(getString(R.string.empty_cloud_data));
		}
		checkMarkTableView1(_cloudeStorageModel.ordinal());
	}
	@Override
	public void receiveIOCtrlData(final Camera camera, int sessionChannel, final int avIOCtrlMsgType,
			final byte[] data) {
		// The listener may be called off the UI thread, so the work is posted to it. Replies from
		// other cameras are ignored.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mCamera == camera) {
			    	switch(avIOCtrlMsgType)
			    	{
			    		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:{
			    			dialog.dismiss();
			    			if (!isSupportCloudeStorage(data)){
			    				AlertDialog.Builder alertbox = new AlertDialog.Builder(CloudStorageActivity.this);
					    		alertbox.setMessage(getText(R.string.no_support_cloud_storage));
					    		alertbox.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
					    			public void onClick(DialogInterface arg0, int arg1) {
					    				CloudStorageActivity.this.finish();
					    			}
					    		});
					    		alertbox.show();
							}
			    			break;
			    		}	
			    		case 16410:
			    		{
			    			System.out.println("IOTYPE_USEREX_IPCAM_GET_NETSTORAGE_RESP");
			    			// The first 4 bytes as a little-endian int give 0 for no storage.
			    			// Otherwise 16 bytes from offset 4 are read as ASCII and searched for
			    			// "dropbox". Any other name shows no storage. An encoding exception
			    			// leaves the list unchanged.
			    			int isNetStorage = Packet.byteArrayToInt_Little(data, 0);
			    			if (isNetStorage == 0)
			    			{
			    				reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
			    			}else{
			    				byte[] storageProtol = new byte[16];
			    				System.arraycopy(data, 4, storageProtol, 0, storageProtol.length);
			    				String strStorageProtol;
								try {
									strStorageProtol = new String(storageProtol, "US-ASCII");
					    			if (strStorageProtol.indexOf("dropbox") != -1)
					    			{
					    				reloadTableView(CloudeStorageModel.DROPBOX_CLOUDE_STORAGE);
					    			}else{
					    				reloadTableView(CloudeStorageModel.NO_CLOUDE_STORAGE);
					    			}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
			    			}
							break;
			    		}
			    	}
				}
			}
		});
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}
	@Override
	public void recvH264DecodedData(Camera camera, int avChannel,
			byte[] decodeByte, int[] nSize) {
	}
	@Override
	public void recvUpdateOpengl(Camera camera, int nWidth, int nHeight) {
		
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}
}
