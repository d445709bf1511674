/*
 * Triggers the activity's back handling as if Back were pressed.
 */
package com.syveria.android.webcams;

import android.app.Activity;

public class SDK5Utils {

	public static void callOnBackPressed(Activity activity) {
		activity.onBackPressed();
	}	
}
