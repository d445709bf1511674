/*
 * Wraps a single GoogleAnalyticsTracker instance, created lazily and shared by all methods, behind
 * static calls gated on two flags. trackingEnabled is set by callers; started is set by start and
 * cleared by stop. Events and page views are dropped unless start ran while tracking was enabled.
 * The AndDispatch variants send queued hits immediately and return whether dispatch reported
 * success.
 */
package com.syveria.android.webcams;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Tracker {

	/**
	 * Enable/disable Tracker
	 */
	private static boolean trackingEnabled = true;

	/**
	 * True from a start made while tracking was enabled until the next stop; disabling tracking
	 * does not clear it, but every call checks both flags.
	 */
	private static boolean started = false;

	private static GoogleAnalyticsTracker googleTracker;

	public static void setTrackingEnabled(boolean enabled) {
		trackingEnabled = enabled;
	}

	public static boolean isStarted() {
		return started;
	}

	private static GoogleAnalyticsTracker getGoogleAnalyticsTracker() {
		if ( googleTracker == null ) {
			googleTracker = GoogleAnalyticsTracker.getInstance();
		}
		return googleTracker;
	}

	public static void start(String accountKey, Context context) {
		if ( trackingEnabled ) {
			getGoogleAnalyticsTracker().startNewSession(accountKey, context);
			started = true;
		}
	}

	public static void stop() {
		if ( trackingEnabled && started ) {
			// Queued hits are flushed before the session ends; dispatch itself checks started, so
			// it must run before the flag is reset.
			dispatch();
			getGoogleAnalyticsTracker().stopSession();
			started = false;
		}
	}

	/**
	 * Category, action and label are URL-encoded; value is passed unchanged.
	 */
	public static void trackEvent(String category, String action, String label, int value) {
		if ( trackingEnabled && started ) {
			category = encodeString(category);
			action = encodeString(action);
			label = encodeString(label);
			getGoogleAnalyticsTracker().trackEvent(category, action, label, value);
		}
	}

	/**
	 * Returns false without queueing anything when tracking is disabled or not started.
	 */
	public static boolean trackEventAndDispatch(String category, String action, String label, int value) {
		boolean dispatched = false;

		if ( trackingEnabled && started ) {
			trackEvent(category, action, label, value);
			dispatched = dispatch();
		}

		return dispatched;
	}

	public static void trackPageView(String pageURL) {
		if ( trackingEnabled && started ) {
			getGoogleAnalyticsTracker().trackPageView(pageURL);
		}
	}

	public static boolean trackPageViewAndDispatch(String pageURL) {
		boolean dispatched = false;

		if ( trackingEnabled && started ) {
			trackPageView(pageURL);
			dispatched = dispatch();
		}

		return dispatched;
	}

	public static boolean dispatch() {
		boolean dispatched = false;

		if ( trackingEnabled && started ) {
			dispatched = getGoogleAnalyticsTracker().dispatch();
		}

		return dispatched;
	}

	/**
	 * For example, "save thumbnail" becomes "save%20thumbnail"; a literal plus in the input is
	 * already "%2B", so the replacement leaves it alone. If UTF-8 is reported unsupported, the
	 * input is returned unchanged.
	 */
	private static String encodeString(String data) {
		try {
			String encodedData = URLEncoder.encode(data, "UTF-8");

			// URLEncoder encodes ' ' as '+'; use '%20' instead
			encodedData = encodedData.replaceAll("\\+", "%20");

			return encodedData;
		} catch ( UnsupportedEncodingException e ) {
			return data;
		}
	}
}
