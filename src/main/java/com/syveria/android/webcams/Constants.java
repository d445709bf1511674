package com.syveria.android.webcams;

/**
 * Static final constants are inlined by the compiler, so changes need every user rebuilt.
 */
public interface Constants {

	/**
	 * Group selection index of the custom webcams
	 */
	public final static int GROUP_SELECTION_CUSTOM = 5;

	/**
	 * Enable/disable development mode
	 */
	public final static boolean DEV_MODE = false;
}
