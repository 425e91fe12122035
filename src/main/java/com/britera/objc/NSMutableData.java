package com.britera.objc;

import java.util.Arrays;

/**
 * Bytes that can be appended to, replaced and searched.
 */
public class NSMutableData extends NSData
{
	public enum NSDataSearchOptions {
		NSDataSearchBackwards
	}
	
	public NSMutableData() {
		super(new byte[0]);
	}
	
	public NSMutableData(NSData aData) {
		// Cloned, so later changes here leave aData's bytes as they were.
		super(aData.bytes().clone());
	}
	
	public void appendBytes(byte[] aBytes, int aLength) {
		// Builds a new array of old length + aLength. aBytes must hold at least aLength bytes, or
		// arraycopy throws.
		byte[] result = Arrays.copyOf(bytes, bytes.length + aLength);
		System.arraycopy(aBytes, 0, result, bytes.length, aLength);
		// Each append swaps in a new array, so an array handed out earlier by bytes() keeps the
		// old contents.
		bytes = result;
	}
	
	public void appendData(NSData aData) {
		appendBytes(aData.bytes(), aData.length());
	}
	
	public void setData(NSData aData) {
		bytes = aData.bytes().clone();
	}
	
	/**
	 * Finds aData inside aRange: the first match, or the last one with NSDataSearchBackwards. With
	 * no match the range's length is 0.
	 */
	public NSRange rangeOfData(NSData aData, NSDataSearchOptions anOption, NSRange aRange) {
		byte[] pattern = aData.bytes();
		int first = aRange.location();
		// last is the final start at which the pattern still fits inside the range. For example,
		// range 2 with length 8 and a 3-byte pattern gives 2 + 8 - 3 = 7.
		int last = aRange.location() + aRange.length() - pattern.length;
		boolean backwards = anOption == NSDataSearchOptions.NSDataSearchBackwards;
		// An empty pattern never matches. A pattern longer than the range makes last < first, so
		// the loop does not run. The range must lie within the bytes, or Arrays.equals throws.
		for (int i = backwards ? last : first; pattern.length > 0 && i >= first && i <= last; i += backwards ? -1 : 1) {
			if (Arrays.equals(bytes, i, i + pattern.length, pattern, 0, pattern.length))
				return new NSRange(i, pattern.length);
		}
		return new NSRange(0, 0);
	}
	
	public void release() {
		bytes = new byte[0];
	}
}// NSMutableData
