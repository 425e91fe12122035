/* Stand-in for the Dropbox SDK's AndroidAuthSession (a sign-in service, not rebuilt); the folder stand-in needs no tokens. */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
	}

	/**
	 * Ignores the pair, while the Dropbox SDK keeps it to sign requests.
	 */
	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
	}
}
