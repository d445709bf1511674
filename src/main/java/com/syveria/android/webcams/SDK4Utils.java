/*
 * Returns the device manufacturer from Build.MANUFACTURER.
 */
package com.syveria.android.webcams;

import android.os.Build;

public class SDK4Utils {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}	
}
