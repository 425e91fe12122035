/*
 * An immutable start index and count, which NSData and NSMutableData use to pick out bytes.
 */
package com.britera.objc;

import java.io.Serializable;

public class NSRange implements Serializable
{
	private final int location;
	
	private final int length;
	
	public NSRange(int aLocation, int aLength) {
		location = aLocation;
		length = aLength;
	}
	
	public int location() {
		return location;
	}
	
	public int length() {
		return length;
	}
}// NSRange
