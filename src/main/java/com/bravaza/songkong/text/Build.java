package com.bravaza.songkong.text;

/**
 * These are compile time constants, so classes that use them keep the old value until they are
 * recompiled too.
 */
public class Build {
	
	/** build date of current program */
	public static final String BUILD_DATE = "15/10/2026";

	/** build number of current program */
	public static final String BUILD_NUMBER = "1207";

}
