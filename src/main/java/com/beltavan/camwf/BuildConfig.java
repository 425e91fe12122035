package com.beltavan.camwf;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
