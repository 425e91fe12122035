/* Stand-in for the Dropbox SDK's DropboxException (a cloud service that can't be had). */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
