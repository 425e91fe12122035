/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.beltavan.camwf;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.rendania.P2PCam264.permission.C2D_MESSAGE";
	}
}
