/*
 * Holds the byte array it is given, without copying it, and subdataWithRange copies bytes from
 * location up to location plus length into a new NSData.
 */
package com.britera.objc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable bytes.
 */
public class NSData implements Serializable
{
	protected byte[] bytes;
	
	public NSData(byte[] aBytes) {
		super();
		bytes = aBytes;
	}
	
	public byte[] bytes() {
		return bytes;
	}
	
	public int length() {
		return bytes.length;
	}
	
	public NSData subdataWithRange(NSRange aRange) {
		return new NSData(Arrays.copyOfRange(bytes, aRange.location(), aRange.location() + aRange.length()));
	}
}// NSData
