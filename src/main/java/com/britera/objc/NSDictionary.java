package com.britera.objc;

import java.util.HashMap;
import java.util.Map;

/**
 * A map, so it can be passed on as a notification's user info.
 */
public class NSDictionary extends HashMap
{
	/**
	 * Copies the entries of aMap when it is built.
	 */
	public NSDictionary(Map aMap) {
		super(aMap);
	}
	
	/**
	 * Starts with exactly one entry, the given key and value.
	 */
	public NSDictionary(Object aKey, Object aValue) {
		super();
		put(aKey, aValue);
	}
}// NSDictionary
