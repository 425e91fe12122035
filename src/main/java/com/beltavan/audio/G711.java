/*
 * Loads the native G711 library when the class is first used and exposes its encoder and decoder
 * as static native methods, printing any load failure.
 */
package com.beltavan.audio;

public class G711
{
	static {
		
		try {
			  System.loadLibrary("G711");
			  System.out.println("loadLibrary(G711)");
			}
			catch(UnsatisfiedLinkError ule)
			{
			  System.out.println("loadLibrary(G711)," + ule.getMessage());
			}
	}
	
	public static native void G711Encoder(byte[] PCM_data,byte[] ADPCM_data, int len, int ANum);
	public static native void G711Decoder(byte[] ADPCM_data, byte[] PCM_data, int len, int ANum);
}
