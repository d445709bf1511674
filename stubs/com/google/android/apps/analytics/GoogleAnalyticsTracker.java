/*
 * Stand-in for the Google Analytics tracker library, which no registry serves: an analytics
 * service is not rebuilt. It keeps the hits of the current session and dispatch() hands them to
 * the log instead of sending them to a server.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private final List<String> hits = new ArrayList<String>();

	private String accountKey;

	public static GoogleAnalyticsTracker getInstance() {
		if ( instance == null ) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountKey, Context context) {
		this.accountKey = accountKey;
		hits.clear();
	}

	public void stopSession() {
		accountKey = null;
		hits.clear();
	}

	public void trackEvent(String category, String action, String label, int value) {
		addHit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String pageURL) {
		addHit("pageview " + pageURL);
	}

	/**
	 * Returns whether any hit was sent.
	 */
	public boolean dispatch() {
		for ( String hit : hits ) {
			Log.i(TAG, hit);
		}
		boolean sent = !hits.isEmpty();
		hits.clear();
		return sent;
	}

	private void addHit(String hit) {
		if ( accountKey != null ) {
			hits.add(accountKey + " " + hit);
		}
	}
}
