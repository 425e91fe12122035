/*
 * Serializable CFStream subtype adding only a no-argument constructor.
 */
package com.britera.objc;

import java.io.Serializable;

public class CFWriteStream extends CFStream implements Serializable
{
	public CFWriteStream() {
		super();
	}
}
