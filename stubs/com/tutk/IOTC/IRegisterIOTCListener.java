/* Stand-in for the TUTK IOTC SDK's listener interface (outside code that can't be had): the methods its implementers override. */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void recvH264DecodedData(Camera camera, int avChannel, byte[] decodeByte, int[] nSize);

	void recvUpdateOpengl(Camera camera, int nWidth, int nHeight);
}
