/*
 * Wraps ActionBar and Activity.recreate calls behind static methods that take the activity. Each
 * ActionBar method fetches the activity's bar and does nothing when it is null. The full-screen
 * pair switches styling and visibility together, and the menu listener keeps a caller-supplied
 * hide task from firing while the options menu is open.
 */
package com.syveria.android.webcams;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Handler;
import android.view.Window;

public class SDK11Utils {

	public static void showActionBar(Activity activity) {
		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			actionBar.show();
		}
	}

	public static void hideActionBar(Activity activity) {
		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			actionBar.hide();
		}
	}

	/**
	 * Full-screen style sets a custom background and hides the title and home icon before hiding
	 * the bar; setActionBarNoFullScreen reverses each step and shows it.
	 */
	public static void setActionBarFullScreen(Activity activity) {
		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_bg));
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.hide();
		}
	}

	public static void setActionBarNoFullScreen(Activity activity) {
		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.show();
		}
	}

	public static void setFeatureActionBarOverlay(Activity activity) {
		// Android requires window features to be requested before the content view is set.
		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	/**
	 * Reports false when the activity has no action bar.
	 */
	public static boolean isActionBarShowing(Activity activity) {
		boolean isShowing = false;

		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			isShowing = actionBar.isShowing();
		}

		return isShowing;
	}

	public static void addActionBarOnMenuVisibilityListener(final Activity activity,
			final Handler handler, final Runnable hideActionBar) {
		final ActionBar actionBar = activity.getActionBar();

		if ( actionBar != null ) {
			actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener(){
				@Override public void onMenuVisibilityChanged(boolean isVisible) {
					if ( isVisible ) {
						// Keep the ActionBar visible
						handler.removeCallbacks(hideActionBar);
					} else {
						// The same Runnable instance must be passed every time, since
						// removeCallbacks only cancels posts of that exact object; closing the
						// menu restarts a 3-second delay.
						handler.postDelayed(hideActionBar, 3000L);
					}
				} });
		}
	}

	public static void recreateActivity(Activity activity) {
		activity.recreate();
	}
}
