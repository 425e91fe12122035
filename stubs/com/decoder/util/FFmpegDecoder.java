/*
 * Stand-in for the app's native FFmpeg H.264 decoder (a native library that can't be had): hands on
 * to jcodec's H264Decoder.
 */
package com.decoder.util;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;

public class FFmpegDecoder {
	private static H264Decoder decoder;
	private static byte[][] buffer;

	public static int InitDecode(int width, int height) {
		decoder = new H264Decoder();
		buffer = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
		return 0;
	}

	/**
	 * Decodes the H.264 NAL units in in (Annex B); a picture goes to out as RGB565 pixels and its
	 * width and height to para, which stay 0 while there is no picture yet.
	 */
	public static int StartDecode(byte[] in, byte[] out, int[] para) {
		para[0] = para[1] = 0;
		Picture picture;
		try {
			picture = decoder.decodeFrame(ByteBuffer.wrap(in), buffer);
		} catch (RuntimeException e) {
			return -1;
		}
		if (picture == null)
			return 0;
		picture = picture.cropped();
		Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
		byte[] pixels = rgb.getPlaneData(0);
		for (int i = 0; i < pixels.length / 3; i++) {
			int pixel = ((pixels[3 * i] + 128) >> 3) << 11 | ((pixels[3 * i + 1] + 128) >> 2) << 5 | (pixels[3 * i + 2] + 128) >> 3;
			out[2 * i] = (byte) pixel;
			out[2 * i + 1] = (byte) (pixel >> 8);
		}
		para[0] = picture.getWidth();
		para[1] = picture.getHeight();
		return 0;
	}

	public static void UInitDecodeH264() {
		decoder = null;
	}
}
