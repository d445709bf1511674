/*
 * Shows a prompt asking the user to rate the app, with three buttons: rate (opens the app's market
 * page), rate later (just closes) and already rated. On creation it starts the shared Tracker if
 * nothing has started it yet, and stops it on destroy only if this activity started it. Each
 * button click is reported as a tracker event. The rate and already-rated paths set the
 * ask_for_rating preference to false, but the rate path only does so if the market page actually
 * opened.
 */
package com.syveria.android.webcams.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.syveria.android.webcams.R;
import com.syveria.android.webcams.Tracker;

public class RatingActivity extends Activity {

	/**
	 * True only when this activity started the Tracker, so onDestroy never stops a tracker that
	 * another screen owns.
	 */
	private boolean trackerStartedHere = false;
	
	private SharedPreferences sharedPref;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(RatingActivity.this);

		// Start tracker if enabled in settings
		if (Tracker.isStarted() == false) {
			// If starting fails, tracking is switched off and trackerStartedHere stays false, so
			// onDestroy will not call stop.
			try {
				Tracker.setTrackingEnabled(sharedPref.getBoolean("preference_statistics", true));
				Tracker.start(LeysinWebcams.TRACKER_ACCOUNT, RatingActivity.this);
				trackerStartedHere = true;
			} catch (Exception e ) {
				Tracker.setTrackingEnabled(false);
			}
		}
		
		// Logs the page view only on first creation, not when the activity is recreated from saved
		// state, such as after a rotation.
		if (savedInstanceState == null) {
			Tracker.trackPageView("/rating");
		}
		
		Button rateButton = (Button) findViewById(R.id.RateButton);
		rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tracker.trackEvent("rating", "onClick", "rate", 0);
				
				Uri uri = Uri.parse("market://details?id=com.syveria.android.webcams");

				// startActivity throws when no app can handle the market URI; the preference is
				// then left unchanged and the error is tracked, but the activity still finishes
				// below.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					ratingNoMoreAsked();
				} catch (Exception e) {
					Tracker.trackEvent("error", "RatingActivity_rateButton", e.getClass().getName(), 0);
				}
				RatingActivity.this.finish();
			}
		});
		
		Button rateLaterButton = (Button) findViewById(R.id.RateLaterButton);
		rateLaterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tracker.trackEvent("rating", "onClick", "rateLater", 0);
				RatingActivity.this.finish();
			}
		});
		
		Button alreadyRatedButton = (Button) findViewById(R.id.AlreadyRatedButton);
		alreadyRatedButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tracker.trackEvent("rating", "onClick", "alreadyRated", 0);
				ratingNoMoreAsked();
				RatingActivity.this.finish();
			}
		});
    }
    
    /**
     * Writes ask_for_rating as false to the default preferences; commit writes it synchronously
     * before the caller finishes the activity.
     */
    private void ratingNoMoreAsked() {
    	Editor editor = sharedPref.edit();
		editor.putBoolean("ask_for_rating", false);
		editor.commit();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (trackerStartedHere) {
    		Tracker.stop();
    	}
	}
}
