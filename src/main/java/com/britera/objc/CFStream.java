package com.britera.objc;

/**
 * Base of CFReadStream and CFWriteStream; holds no state.
 */
public class CFStream
{
	/**
	 * Needs no arguments, because this base keeps no fields of its own.
	 */
	public CFStream() {
		super();
	}
}// CFStream
