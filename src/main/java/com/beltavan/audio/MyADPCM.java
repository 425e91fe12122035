/*
 * Loads the native ADPCM library when the class is first used and exposes encode, decode and two
 * reset calls as static native methods, printing any load failure.
 */
package com.beltavan.audio;

public class MyADPCM
{
	static {
		
		try {
			  System.loadLibrary("ADPCM");
			  System.out.println("loadLibrary(ADPCM)");
			}
			catch(UnsatisfiedLinkError ule)
			{
			  System.out.println("loadLibrary(ADPCM)," + ule.getMessage());
			}
	
	}
	
	public static native void ADPCMEncode(byte[] s, int len, byte[] code);
	public static native void ADPCMDecode( byte[] code, int len, byte[] decoded);
	public static native void ResetADPCMEncode();
	public static native void ResetADPCMDecode();
}
