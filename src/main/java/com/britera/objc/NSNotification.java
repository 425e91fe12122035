/*
 * Holds a notification's name, sender object and optional user-info map, each possibly null. If
 * the static showStack flag is set at construction, a RuntimeException is kept so stackTrace()
 * shows where the notification was built; otherwise it is null. userInfo() wraps the map in a new
 * NSDictionary on every call, while userInfoMap() returns it directly.
 */
package com.britera.objc;

import java.io.Serializable;
import java.util.Map;

public class NSNotification implements Serializable
{
	protected String name;
	
	protected Object object;
	
	protected Map userInfo;
	
	private Throwable stackTrace;
	
	public static boolean showStack = false;
	
	public NSNotification() {
		this(null, null, null);
	}
	
	public NSNotification(String aName, Object anObject) {
		this(aName, anObject, null);
	}
	
	public NSNotification(String aName, Object anObject, Map aUserInfo) {
		super();
		name = aName;
		object = anObject;
		if (showStack)
			stackTrace = new RuntimeException();
		userInfo = aUserInfo;
	}
	
	public String name() {
		return name;
	}
	
	public Object object() {
		return object;
	}
	
	public NSDictionary userInfo() {
		return userInfo == null ? null : new NSDictionary(userInfo);
	}
	
	public Map userInfoMap() {
		return userInfo;
	}
	
	public Throwable stackTrace() {
		return stackTrace;
	}
	
	public String toString() {
		return "[ " + name() + " : " + object() + " : " + userInfo() + " ]";
	}
}// NSNotification
