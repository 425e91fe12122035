/*
 * Streams an MP4 video from Dropbox and plays its H.264 track, and lists the event videos in a
 * Dropbox folder whose file names are timestamps inside a time range. A download thread in
 * playVideo reads the file in 10 KB blocks, finds the mdat box, and uses getVideoInformation to
 * copy the stsc and stco tables and work out the frame interval. It then cuts each length-prefixed
 * sample into an Annex B frame and queues it in frameArray. DecodeVideoThread takes frames from
 * the head of that queue, decodes them with FFmpegDecoder into RGB_565 bitmaps and posts them to
 * the main thread. mApi must be set by initWithDropboxVideo, which getVideoList does after the
 * token arrives, before playVideo or getEventList run.
 */
package com.rendania.P2PCam264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.decoder.util.FFmpegDecoder;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.britera.objc.NSData;
import com.britera.objc.NSMutableArray;
import com.britera.objc.NSMutableData;
import com.britera.objc.NSRange;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class DropboxVideo {
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	public static final String APP_KEY = "";
	public static final String APP_SECRET = "";
	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private DropboxVideoListener dropboxVideoListener;
	private IRegisterIOTCListener iRegisterIOTCListener;
	
	/**
	 * Downloaded bytes not yet consumed; its first byte sits at file offset loc.
	 */
	private NSMutableData videoData;
	NSMutableData videoStscData;
	NSMutableData videoStcoData;
	/**
	 * Absolute file offset of the first byte in videoData, used to turn stco offsets into buffer
	 * positions.
	 */
	int loc;
	/**
	 * Index of the next entry to read from the stco and stsc tables.
	 */
	int videoChunkIndex;
	/**
	 * Samples still to cut from the current chunk; 0 makes the download loop seek to the next
	 * chunk's offset.
	 */
	int samplePerChunk;
	/**
	 * Frame queue shared by the download thread, which appends, and the decode thread, which
	 * removes from index 0.
	 */
	NSMutableArray frameArray;
	public String token;
	public String secret;
	int eventNum = 0;
	NSMutableData headFrameData;
	Boolean isExitThread;
	/**
	 * Holds seconds per frame, not frames per second; the decode thread sleeps this times 1000 ms
	 * after each frame.
	 */
	float videoFPS;
	Boolean isLoadedVideo;
	DropboxAPI.DropboxInputStream dropboxInputStream;
	private Boolean isVideoStart;
	
	public interface DropboxVideoListener {
		public void DidLoadDropboxVideoEvent(int eventNum);
		public void DropboxVideoEvent(int errorType, long date,int videoType, String imageUrl);
	};

	public void addIRegisterIOTCListener(IRegisterIOTCListener action) {
        this.iRegisterIOTCListener = action;
    }
	
    public void addDropboxVideoListener(DropboxVideoListener action){
    	this.dropboxVideoListener=action;
    }
    
    /**
     * Must run before playVideo or getEventList, which both use mApi.
     */
    public void initWithDropboxVideo(String token, String secret){
    	AndroidAuthSession session = buildSession(token, secret);
        session.setAccessTokenPair(new AccessTokenPair(token, secret));
    	mApi = new DropboxAPI<AndroidAuthSession>(session);
    }
    
    private AndroidAuthSession buildSession(String token, String secret) {
    	
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);

        return session;
    }
    DropboxAPI<AndroidAuthSession> mApi;
    
    public void playVideo(final String path){
    	System.out.println("playVideo " + path);
    	isVideoStart = false;
    	videoData = new NSMutableData();
    	videoStscData = new NSMutableData();
    	videoStcoData = new NSMutableData();
    	loc = 0;
    	videoChunkIndex = 0;
    	samplePerChunk = 0;
    	frameArray = new NSMutableArray();
    	isExitThread = false;
    	isLoadedVideo = false;
    	// The decode thread starts first and idles while frameArray is empty.
    	new DecodeVideoThread().start();
    	
    	new Thread(new Runnable() {
            public void run() {
                try {
                	dropboxInputStream = mApi.getFileStream(path, "");
                	byte[] b = new byte[10*1024];
                	int result = 0;
                	// Ends at end of stream or once isLoadedVideo is set, which stopVideo does.
                	while(((result = dropboxInputStream.read(b)) >= 0)&&(isLoadedVideo == false)) {
                		videoData.appendBytes(b, result);
                		// Until mdat is found, the whole buffer is kept so the header boxes can be
                		// searched.
                		if(isVideoStart) {
                			while(videoData.length() >= 4) {
                				if(samplePerChunk == 0) {
	                				// Each stsc entry is 12 bytes, and offset 4 in the entry is
	                				// the samples-per-chunk field; getInteger returns 0 past the
	                				// table's end.
	                				samplePerChunk = getInteger(videoStscData, videoChunkIndex*12+4, 4, false);
	                				// Each stco entry is a 4-byte absolute file offset of a chunk.
	                				int offset = getInteger(videoStcoData, videoChunkIndex*4, 4, false);
	                				// The chunk either starts before bytes already consumed or is
	                				// not downloaded yet; samplePerChunk is reset and
	                				// videoChunkIndex kept so the same chunk is tried after the
	                				// next read.
	                				if(offset < loc || (videoData.length() -offset + loc) < 0) {
	                					samplePerChunk=0;
	                					break;
	                				}
	                				// Drops the bytes before the chunk, e.g. loc 1000, offset
	                				// 1200, length 5000 keeps 4800 bytes and loc becomes 1200.
	                				videoData.setData(videoData.subdataWithRange(new NSRange(offset - loc, videoData.length() -offset + loc)));
	                				loc += offset - loc;
	                				videoChunkIndex++;
                				}	
                					
                				// Each sample starts with a 4-byte big-endian length.
                				int h264Length = getInteger(videoData, 0, 4, false);
                				
                				// Stops when the sample is not fully buffered yet; the next read
                				// adds more bytes.
                				if(h264Length < 0 || h264Length > videoData.length() - 4) {
                					break;
                				}
                				NSData h264data = videoData.subdataWithRange(new NSRange(4, h264Length));
                				byte[] prefix = new byte[4];
                				// The bytes 00 00 00 01 form the Annex B start code that replaces
                				// the length prefix for the decoder.
                				prefix[3] = 0x01;  
                				NSMutableData nsmData  = new NSMutableData(new NSData(prefix));
                				nsmData.appendData(h264data);
                				frameArray.addObject(nsmData);
                				videoData.setData(videoData.subdataWithRange(new NSRange(4+h264Length, videoData.length() - h264Length - 4)));
                				// Keeps loc in step with the bytes cut, e.g. a 500-byte sample
                				// advances loc by 504.
                				loc += 4+h264Length;
                				samplePerChunk--;
                			}        			
                		}	
                		else {	
                			NSData mdatData = new NSData(new byte[]{'m', 'd', 'a', 't'});
                			// Searched backwards over the whole buffer on every read until found.
                			NSRange mdatRange = videoData.rangeOfData(mdatData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, videoData.length()));
                			if(mdatRange.length() > 0 && (mdatRange.location() + mdatRange.length()) <= videoData.length()) {
                				System.out.println("find mdat " + mdatRange.location());

                				// The header tables are not fully buffered yet; reading continues
                				// and the search repeats.
                				if(getVideoInformation() == false) {
                					continue;
                				}
                         		
                				int pos = mdatRange.location() + mdatRange.length();
                				// Nothing follows the tag yet, so the next read searches again.
                				if (pos >= videoData.length()) continue;
                				
	                			// Everything up to and including the mdat tag is dropped, so loc
	                			// becomes the offset of the first payload byte.
	                			videoData.setData(videoData.subdataWithRange(new NSRange(pos, videoData.length() -pos)));
	              				loc += pos;
	                			isVideoStart = true;
                			}
                		}
                		System.out.println("result" + result  + " " + videoData.length() + " " + frameArray.count());
                	}
                } catch (IOException e) {
        			e.printStackTrace();
        		} catch (DropboxException e) {
        			e.printStackTrace();
        		}
                
                isLoadedVideo = true;
                System.out.println("dropbox load video end.");
            }
        }).start();
    }
    
    /**
     * Registers the token listener before asking for the token so the reply is handled; every
     * outcome other than a parsed token reports 0 events.
     */
    public void getVideoList(final String videoListPath, final long beginTime, final long lastTime) {
		System.out.println("getVideoList");
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {
			public void serverResult(String action, JSONArray param) {
				// 成功取得Dropbox token
				if(action.equals("RECEIVE_ACCESSTOKEN_OK")) {
					// The token key is at index 1 and the secret at index 2, so at least three
					// elements are needed.
					if(param.length() > 2)
					{
						try {
							token = param.getJSONObject(1).getString("TokenKey");
							secret = param.getJSONObject(2).getString("TokenSecret");	
							initWithDropboxVideo(token, secret);
							getEventList(videoListPath, beginTime, lastTime);
						} catch (JSONException e) {
							e.printStackTrace();
							dropboxVideoListener.DidLoadDropboxVideoEvent(0);
						}
					}
					else {
						dropboxVideoListener.DidLoadDropboxVideoEvent(0);
					}
				}
				else {
					dropboxVideoListener.DidLoadDropboxVideoEvent(0);
				}
			}
		});
		
		CameraClient.shareCameraClient().getAccessToken();
	}
	
	private void getEventList(final String videoListPath, final long beginTime, final long lastTime) {
		new Thread(new Runnable() {
            public void run() {
            	try {
            		// With list set to true, the entry's contents hold the folder's children.
            		DropboxAPI.Entry ent = mApi.metadata(videoListPath, 0, null, true, null);
        			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        			eventNum = 0;
        			
        			// Walks the listing from its last entry to its first.
        			for(int i = ent.contents.size()-1; i >= 0; i--){
        				final DropboxAPI.Entry child = ent.contents.get(i);
        				final String dateString = child.fileName();
        				// A name that does not start with a yyyyMMddHHmmss stamp throws
        				// ParseException, which ends the loop; the finally block still reports the
        				// count.
        				final Date date = dateFormat.parse(dateString);
        				System.out.println(dateString);
        				// Both bounds are inclusive and compared in milliseconds.
        				if(date.getTime() >= beginTime && date.getTime() <= lastTime) {
        					eventNum++;
        					// Each match is posted to the main thread, and eventNum counts the
        					// posts.
        					new Handler(Looper.getMainLooper()).post(new Runnable() {
                				public void run() {
                					dropboxVideoListener.DropboxVideoEvent(0, date.getTime(), 0, child.path);
                				}
                			});
        				}
        				System.out.println(child.fileName() + " " + beginTime + " " + lastTime + " " + date.getTime());
        			}
            	} catch (ParseException e) {
        			e.printStackTrace();
        		} catch (DropboxException e) {
        			e.printStackTrace();
        		} finally {
                	// Posted after the per-event posts on the same main looper, so the count
                	// arrives after them, even on failure.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
        				public void run() {
        					dropboxVideoListener.DidLoadDropboxVideoEvent(eventNum);
        				}
        			});
                }
            }
        }).start();
	}
    
    /**
     * Setting both flags ends the download loop at its next check and ends the decode loop;
     * closing and releasing run on a separate thread.
     */
    public void stopVideo() {
    	isExitThread = true;
		isLoadedVideo = true;
    	new Thread(new Runnable() {
            public void run() {
    	    	try {
    	      		if(dropboxInputStream != null) dropboxInputStream.close();
    	      		if(videoStcoData != null) videoStcoData.release();
    	    		if(videoStscData != null) videoStscData.release();
    	    		if(videoData != null) videoData.release();
    	    		if(frameArray != null) frameArray.removeAllObjects();
    	         } catch (IOException e) {
    	 			e.printStackTrace();
    	 		} 
    	    }
    	}).start();
    }
    
	/**
	 * Reads length bytes at pos as an unsigned number, e.g. 00 00 01 02 big-endian gives 258 and
	 * 02 01 00 00 little-endian also gives 258; returns 0 when the range is out of bounds or
	 * length is over 8.
	 */
	private int getInteger(NSData data, int pos, int length, Boolean isSmallEndian) {
		int re = 0;
		if(length > 8) return re;
		if((pos+length) > data.length()) {
			return re;
		}
		data = data.subdataWithRange(new NSRange(pos, length));
		byte b[]=data.bytes();	
		if(isSmallEndian == false) {
			for(int i = 0; i < length; i++) {
				int tmp = b[i];
				// Turns a signed byte into its 0 to 255 value, e.g. -1 becomes 255.
				if(tmp < 0) tmp = b[i] + 256;
				re += tmp << ((length-1-i)*8);
			}
		}
		else{
			for(int i = 0; i < length; i++) {
				int tmp = b[i];
				if(tmp < 0) tmp = b[i] + 256;
				re += tmp << (i*8);
			}
		}
		
		return re;
	}
	
	/** 
	 * 將byte[]數組 轉換成 hex 並且列印出來
	 */
	private static void printHexString( byte[] b)   
	{ 
		// Prints only the last 1000 bytes of the array.
		for (int i = b.length-1000; i < b.length; i++)   
		{ 
			// Masking with 0xFF gives the unsigned value; a single digit is padded to two below.
			String hex = Integer.toHexString(b[i] & 0xFF); 
			if (hex.length() == 1)   
			{ 
				hex = '0' + hex; 
			} 
			System.out.print(hex.toUpperCase()); 
		} 
	}
	
	/**
	 * Works on a copy of videoData, so narrowing data below leaves the download buffer as it is.
	 */
	private Boolean getVideoInformation() {
		NSMutableData data = new NSMutableData(videoData);
		NSData mvhdData = new NSData(new byte[]{'m', 'v', 'h', 'd'});
		NSRange mvhdRange = data.rangeOfData(mvhdData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, data.length()));
		if(mvhdRange.length() > 0) {
			// The timescale and duration end 24 bytes after the tag.
			if(mvhdRange.location() + 24 > data.length()) {
    			return false;
    		}
			// After the tag come version and flags, creation time and modification time, so the
			// timescale is at tag plus 16 and the duration at tag plus 20.
			int videoTimeScale = getInteger(data, mvhdRange.location() + 16, 4, false);
			int videoDurarion = getInteger(data, mvhdRange.location() + 20, 4, false);
			System.out.println("videoTimeScale " + videoTimeScale + " videoDurarion " + videoDurarion);
			
			NSData vmhdData = new NSData(new byte[]{'v', 'm', 'h', 'd'});
			NSRange vmhdRange = data.rangeOfData(vmhdData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, data.length()));
			System.out.println("" + vmhdRange.length() + " " +  + vmhdRange.location());
    		if(vmhdRange.length() > 0) {
    			// vmhd is the first child of minf, so minf's size field lies 12 bytes before the
    			// vmhd tag: minf size, the minf tag, and the vmhd size.
    			if(vmhdRange.location() < 12) {
    				return false;
    			}
    			int minf_len = getInteger(data, vmhdRange.location()-12, 4, false);
				if(minf_len < 0 || ((long)vmhdRange.location()-12+minf_len) > data.length() || ((long)vmhdRange.location()-12+minf_len) > videoData.length()) {
					return false;
				}
				// Narrows data to the minf box so the later searches only find this track's sample
				// tables.
				data.setData(videoData.subdataWithRange(new NSRange(vmhdRange.location()-12, minf_len)));
				
				NSData stscData = new NSData(new byte[]{'s', 't', 's', 'c'});
    			NSRange stscRange = data.rangeOfData(stscData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, data.length()));
    			if(stscRange.length() > 0) {
    				// The entry count sits 8 bytes after the tag, past the version and flags, and
    				// 12-byte entries follow at tag plus 12.
    				int stscLen = getInteger(data, stscRange.location() + 8, 4, false);
					if(stscLen < 0 || ((long)stscRange.location() + 12 + (long)stscLen*4*3) > data.length()) {
						return false;
					}
					int pos = stscRange.location() + 12 + stscLen*4*3;
					videoStscData.setData(data.subdataWithRange(new NSRange(stscRange.location() + 12, stscLen*4*3)));
					System.out.println("videoStscData " + stscLen);
					
					NSData stcoData = new NSData(new byte[]{'s', 't', 'c', 'o'});
	    			NSRange stcoRange = data.rangeOfData(stcoData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, data.length()));
	    			if(stcoRange.length() > 0) {
	    				// Same layout as stsc, with 4-byte entries.
	    				int stcoLen = getInteger(data, stcoRange.location() + 8, 4, false);
						if(stcoLen < 0 || ((long)stcoRange.location() + 12 + (long)stcoLen*4) > data.length()) {
							return false;
						}
	    				videoStcoData.setData(data.subdataWithRange(new NSRange(stcoRange.location() + 12, stcoLen*4)));
						System.out.println("videoStcoData ");
						
						byte[] bytes = new byte[4];
						bytes[0] = (byte)'s';
						bytes[1] = (byte)'t';
						bytes[2] = (byte)'s';
						bytes[3] = (byte)'z';

						NSData stszData = new NSData(bytes);
		    			NSRange stszRange = data.rangeOfData(stszData, NSMutableData.NSDataSearchOptions.NSDataSearchBackwards, new NSRange(0, data.length()));
		    			if(stszRange.length() > 0) {
		    				if((stszRange.location() + 16) > data.length()) {
								return false;
		    				}
		    				// In stsz the sample count follows the version and flags and the
		    				// default sample size, at tag plus 12.
		    				int videoFrameNum = getInteger(data, stszRange.location()+12, 4, false);
			    			// E.g. duration 6000, timescale 600 and 300 frames give 6000 / (300 *
			    			// 600) = 0.033 s per frame.
			    			videoFPS = ((float)videoDurarion)/(videoFrameNum*videoTimeScale);
			    			System.out.println("videoFrameNum " + videoFrameNum + " videoFPS " + videoFPS);
			    			return true;
		    			}
	    			}
    			}
    		}
		}
		
		return false;
	}
	
    public class DecodeVideoThread extends Thread{
		public void run() {
			super.run();
			int[] outWidth = new int[1];		 
			int[] outHeight = new int[1]; 
			int[] outSize = new int[1]; 
			Bitmap bmp=null;
			int videoWidth=0;
			int videoHeight=0;
			byte [] outBuffer=null;
			int[] para = new int[2];
			// Sized for frames up to 1920 by 1080 pixels at 3 bytes each.
			byte[] outbuf=new byte[1920*1080*3];
			
			// Starts with a size of 0 by 0; the real size comes back in para after each decode.
			FFmpegDecoder.InitDecode(videoWidth, videoHeight);
			while(!isExitThread) {
				// frameArray 不為0代表還有未解碼的Frame
				if(frameArray.count() > 0) {
					NSData nsData = (NSData)frameArray.objectAtIndex(0);
					// The decoder writes the frame's width to para[0] and its height to para[1].
					FFmpegDecoder.StartDecode(nsData.bytes(), outbuf,para);

					outWidth[0] = para[0];
					outHeight[0] = para[1];
					// RGB_565 takes 2 bytes per pixel, e.g. 640 by 480 needs 614400 bytes.
					outSize[0] = outWidth[0]*outHeight[0]*2;
					
					if(outSize[0] > 0 && outWidth[0] > 0 && outHeight[0] > 0) {
						// The buffer and bitmap are only recreated when the frame size changes.
						if(videoWidth!=outWidth[0] || videoHeight!=outHeight[0])
						{
							videoWidth = outWidth[0];
							videoHeight = outHeight[0];
							outBuffer = new byte[outSize[0]];
							bmp = Bitmap.createBitmap(videoWidth, videoHeight,Bitmap.Config.RGB_565);
						}
						
						if(outBuffer != null)
						{  
							System.arraycopy(outbuf, 0, outBuffer, 0, videoWidth*videoHeight*2);
							ByteBuffer temp = ByteBuffer.wrap(outbuf);
			        		bmp.copyPixelsFromBuffer(temp);	
							
						}
						
						// An immutable copy is posted so the next decode into bmp does not change
						// the bitmap the main thread is drawing.
						final Bitmap bm = bmp.copy(bmp.getConfig(), false);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								iRegisterIOTCListener.receiveFrameData(null, -1, bm);
							}
						});
					}
					
					// The frame is removed only after decoding, while the download thread keeps
					// appending at the tail.
					frameArray.removeObjectAtIndex(0);
					try {
						sleep((long) (videoFPS*1000));				
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else {
					// Counted again after isLoadedVideo: the last frames may come in just before it is set.
					if(isLoadedVideo && frameArray.count() == 0) {
						stopVideo();
					}
				}
			}	
			
			// Releases the decoder once the loop ends, after stopVideo has set isExitThread.
			FFmpegDecoder.UInitDecodeH264();
			
			if(bmp != null) bmp.recycle();
			System.gc();
		}
	}
}
