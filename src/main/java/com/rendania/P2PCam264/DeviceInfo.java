/*
 * Pairs a device's UUID with its UID, both public and mutable.
 */
package com.rendania.P2PCam264;

public class DeviceInfo {
	public String UUID;
	public String UID;

	public DeviceInfo(String uuid, String uid) {
		this.UUID = uuid;
		this.UID = uid;
	}
}
