/*
 * Wraps an ArrayList in methods that all lock the instance, so each call is atomic across threads.
 * A sequence such as count then objectAtIndex is atomic only if the caller holds that same lock
 * around it.
 */
package com.britera.objc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that several threads may share: every member is synchronized.
 */
public class NSMutableArray implements Serializable
{
	private final List<Object> objects = new ArrayList<Object>();
	
	public synchronized void addObject(Object anObject) {
		objects.add(anObject);
	}
	
	public synchronized Object objectAtIndex(int index) {
		return objects.get(index);
	}
	
	public synchronized int count() {
		return objects.size();
	}
	
	public synchronized void removeObjectAtIndex(int index) {
		objects.remove(index);
	}
	
	public synchronized void removeAllObjects() {
		objects.clear();
	}
}// NSMutableArray
