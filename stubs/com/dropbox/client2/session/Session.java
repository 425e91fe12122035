/* Stand-in for the Dropbox SDK's Session (a cloud service that can't be had): its access types. */
package com.dropbox.client2.session;

public interface Session {
	enum AccessType {
		DROPBOX, APP_FOLDER
	}
}
