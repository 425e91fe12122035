/*
 * A Camera that also stores the UUID and UID it was built with, for reading through getters.
 */
package com.rendania.P2PCam264;

import com.tutk.IOTC.Camera;

public class MyCamera extends Camera {
	private final String mUUID;
	private final String mUID;

	public MyCamera(String uuid, String uid) {
		this.mUUID = uuid;
		this.mUID = uid;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getUID() {
		return mUID;
	}
}
