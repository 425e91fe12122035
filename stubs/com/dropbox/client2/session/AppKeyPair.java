/* Stand-in for the Dropbox SDK's AppKeyPair (a cloud service that can't be had); the folder stand-in needs no keys. */
package com.dropbox.client2.session;

public class AppKeyPair {
	/**
	 * Drops key and secret, which the SDK's pair keeps as its key and secret fields.
	 */
	public AppKeyPair(String key, String secret) {
	}
}
