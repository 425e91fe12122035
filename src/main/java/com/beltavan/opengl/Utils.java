/*
 * Log helpers under the "IOTCamera" tag; LOGE ignores its second argument.
 */
package com.beltavan.opengl;

import android.util.Log;

public class Utils {
	
	public static void LOGD(String s) {
		Log.i("IOTCamera", "----------" + s);
		
	}
	
	public static void LOGE(String s, Object ae) {
		Log.e("IOTCamera", "----------" + s);
		
	}
}
