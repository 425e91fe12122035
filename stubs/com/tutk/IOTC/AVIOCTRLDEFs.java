/* Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs (outside code that can't be had): the types and layouts the app uses. */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Body of the 16409 request; the 16410 reply is a flag (int) and the protocol's name (16 bytes). */
	public static class SMsgAVIoctrlExGetNetStorageResp {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 16411: flag (int), protocol (16 bytes), token (64 bytes), secret (64 bytes), zero padded. */
	public static class SMsgAVIoctrlExSetNetStorageReq {
		public static final int SIZE = 4 + 16 + 64 + 64;

		public static byte[] parseContent(int flag) {
			return parseContent(flag, "", "", "");
		}

		public static byte[] parseContent(int flag, String protocol, String token, String secret) {
			ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(flag);
			buffer.put(protocol.getBytes(StandardCharsets.US_ASCII)).position(20);
			buffer.put(token.getBytes(StandardCharsets.US_ASCII)).position(84);
			buffer.put(secret.getBytes(StandardCharsets.US_ASCII));
			return buffer.array();
		}
	}
}
