/* Stand-in for the Dropbox SDK's AccessTokenPair (a cloud service that can't be had); the folder stand-in needs no keys. */
package com.dropbox.client2.session;

public class AccessTokenPair {
	/**
	 * Drops key and secret, which the SDK's pair keeps as its key and secret fields.
	 */
	public AccessTokenPair(String key, String secret) {
	}
}
