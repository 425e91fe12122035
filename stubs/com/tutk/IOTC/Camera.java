/*
 * Stand-in for the TUTK IOTC SDK's Camera (a device, not rebuilt): it answers on its own thread, as
 * the SDK does, to every registered listener. Settings (system properties): camera.sdcard, the folder
 * that stands for its SD card; camera.firmware, its firmware version such as 1.3.
 * Requests and replies (channel 0, ints little-endian):
 *   1284 (list the SD card) -> 1285: the names of the files in the SD card folder, each followed by '\n'
 *   1286 (a file's name, UTF-8) -> 1287, once a piece: the file's size (int; -1: no such file), then up to 1024 of its bytes
 *   IOTYPE_USER_IPCAM_DEVINFO_REQ -> IOTYPE_USER_IPCAM_DEVINFO_RESP: 40 bytes, firmware at 32 (int: major << 24 | minor << 16)
 *   16409 -> 16410: the storage setting as 16411 gave it: flag (int), protocol (16 bytes), token, secret
 *   16411 (SMsgAVIoctrlExSetNetStorageReq): stores the storage setting
 */
package com.tutk.IOTC;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Camera {
	public static final int PIECE = 1024;
	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
	private final ExecutorService device = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "camera");
		thread.setDaemon(true);
		return thread;
	});
	private byte[] netStorage = new byte[AVIOCTRLDEFs.SMsgAVIoctrlExSetNetStorageReq.SIZE];

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void sendIOCtrl(int channel, int type, byte[] data) {
		byte[] request = data.clone();
		device.execute(() -> answer(channel, type, request));
	}

	private void answer(int channel, int type, byte[] data) {
		File sdcard = new File(System.getProperty("camera.sdcard", "sdcard"));
		if (type == 1284) {
			StringBuilder names = new StringBuilder();
			String[] files = sdcard.list();
			for (String name : files == null ? new String[0] : files)
				names.append(name).append('\n');
			reply(channel, 1285, names.toString().getBytes(StandardCharsets.UTF_8));
		} else if (type == 1286) {
			File file = new File(sdcard, new String(data, StandardCharsets.UTF_8).trim());
			byte[] bytes;
			try {
				bytes = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				reply(channel, 1287, le(4).putInt(-1).array());
				return;
			}
			for (int from = 0; from == 0 || from < bytes.length; from += PIECE) {
				byte[] piece = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + PIECE));
				reply(channel, 1287, le(4 + piece.length).putInt(bytes.length).put(piece).array());
			}
		} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ) {
			String[] version = System.getProperty("camera.firmware", "1.3").split("\\.");
			int firmware = Integer.parseInt(version[0]) << 24 | Integer.parseInt(version[1]) << 16;
			reply(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP, le(40).putInt(32, firmware).array());
		} else if (type == 16409) {
			reply(channel, 16410, netStorage);
		} else if (type == 16411) {
			netStorage = data;
		}
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private void reply(int channel, int type, byte[] data) {
		for (IRegisterIOTCListener listener : listeners)
			listener.receiveIOCtrlData(this, channel, type, data);
	}
}
