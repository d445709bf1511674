/*
 * Pins down single rules of the app's parts directly rather than through whole tasks. It covers
 * the custom webcam store, the statistics tracker, the image loader's progress and failures, the
 * view's scaling, and the web client's error display. It also covers the preference screen's
 * webcam list, the fallback for an out-of-range default webcam, and the rating schedule. Most
 * tests call launch() first so the helpers and views have an activity to work with.
 */
package com.syveria.android.webcams;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syveria.android.webcams.activity.WebcamPreferenceActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class RulesTest extends WebcamsTestCase {

	@Test
	public void customWebcamsHaveFiveSlotsWithDefaultNamesAndKeepThemOnInvalidAddresses() throws Exception {
		launch();
		// There are five slots named "webcam 1" to "webcam 5" with empty URLs. Slot 4 then takes a
		// name; a later empty name keeps "Pass" while the URL still changes. An address without a
		// scheme throws MalformedURLException and changes neither field.
		assertArrayEquals(new String[] {"webcam 1", "webcam 2", "webcam 3", "webcam 4", "webcam 5"},
				CustomWebcamHelper.getCustomWebcamsNames());
		assertArrayEquals(new String[] {"", "", "", "", ""}, CustomWebcamHelper.getCustomWebcamsURLs());
		CustomWebcamHelper.saveCustomWebcam(4, "Pass", "http://pass.example.com/1.jpg");
		CustomWebcamHelper.saveCustomWebcam(4, "", "http://pass.example.com/2.jpg");
		try {
			CustomWebcamHelper.saveCustomWebcam(4, "Other", "pass.example.com/3.jpg");
			fail();
		} catch (MalformedURLException expected) {
		}
		assertEquals("Pass", CustomWebcamHelper.getCustomWebcamsNames()[4]);
		assertEquals("http://pass.example.com/2.jpg", CustomWebcamHelper.getCustomWebcamsURLs()[4]);
		assertEquals("webcam 4", CustomWebcamHelper.getCustomWebcamsNames()[3]);
		// A thumbnail needs an image to scale down.
		assertFalse(CustomWebcamHelper.saveCustomWebcamThumbnail(3, "/no/such/image.jpg"));
		assertFalse(CustomWebcamHelper.customWebcamThumbnailExists(3));
		assertNull(CustomWebcamHelper.getCustomWebcamThumbnail(3));
	}

	private static List<ShadowLog.LogItem> hits() {
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
	}

	@Test
	public void trackerEncodesLabelsAndSendsNothingWhenOff() {
		launch();
		ShadowLog.clear();
		// Each label part is percent-encoded as UTF-8 before the parts are joined with "/": a
		// space becomes %20, "+" becomes %2B, "é" becomes %C3%A9 and "/" becomes %2F. The value 2
		// is appended as it is.
		assertTrue(Tracker.trackEventAndDispatch("my webcams", "a+b", "é/1", 2));
		assertEquals("UA-00000000-0 event my%20webcams/a%2Bb/%C3%A9%2F1/2", hits().get(0).msg);
		Tracker.setTrackingEnabled(false);
		assertFalse(Tracker.trackEventAndDispatch("webcam", "select", "off", 0));
		assertFalse(Tracker.trackPageViewAndDispatch("/off"));
		// While tracking is disabled, the calls return false and queue nothing, so the dispatch
		// after re-enabling also returns false and the log still holds the single hit. After
		// stop(), the calls fail the same way.
		Tracker.setTrackingEnabled(true);
		assertFalse(Tracker.dispatch());
		assertEquals(1, hits().size());
		Tracker.stop();
		assertFalse(Tracker.isStarted());
		assertFalse(Tracker.trackPageViewAndDispatch("/stopped"));
		assertEquals(1, hits().size());
	}

	@Test
	public void loaderShowsProgressAndLeavesAnEmptyFileOnFailure() throws Exception {
		launch();
		WebcamView view = webcamView();
		ProgressBar progress = (ProgressBar) controller.get().getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
		// With no length from the server, 200000 bytes are assumed.
		WebcamLoader loader = new WebcamLoader(view);
		loader.execute(base + "/chunked.jpg", view.getImageFileName());
		int lastProgress = progress.getProgress();
		assertEquals(0, lastProgress);
		// Running one main-looper task at a time catches the last progress value published before
		// completion, which the finish then overwrites.
		while (loader.getStatus() != AsyncTask.Status.FINISHED) {
			lastProgress = progress.getProgress();
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(IMAGE.length * 10000 / 200000, lastProgress);
		assertEquals(10000, progress.getProgress());
		assertArrayEquals(IMAGE, Files.readAllBytes(new File(view.getImageFileName()).toPath()));
		// An HTML page or a 404 leaves the image file empty, with length 0, and shows the error
		// text.
		for (String failing : new String[] {"/page.html", "/missing.jpg"}) {
			new WebcamLoader(view).execute(base + failing, view.getImageFileName());
			idle();
			assertEquals(0, new File(view.getImageFileName()).length());
			assertEquals(View.VISIBLE, controller.get().findViewById(R.id.TextView02).getVisibility());
		}
	}

	/**
	 * Reads the initial-scale value out of the HTML shown in the view. The regex needs the comma
	 * that follows the value.
	 */
	private float shownScale() {
		Matcher scale = Pattern.compile("initial-scale=([0-9.]+),").matcher(shownHtml());
		assertTrue(scale.find());
		return Float.parseFloat(scale.group(1));
	}

	/**
	 * Writes a generated JPEG of the given size as the image file and shows it, so only the scale
	 * rule varies between calls.
	 */
	private float scaleFor(int width, int height) throws Exception {
		Files.write(new File(webcamView().getImageFileName()).toPath(), jpeg(width, height));
		webcamView().loadUrlWithAutoScale("file:///image.jpg");
		return shownScale();
	}

	@Test
	public void viewScalesImagesToTheViewAndReusesTheLoadedFile() throws Exception {
		launch();
		// Inside its scroll bars the view is 630 x 470.
		assertEquals(470f / 240, shownScale(), 0.0001);
		// The expected scale is the smaller of 630 / width and 470 / height for 1260 x 940 (0.5)
		// and for 630 x 470 (1), and 420 x 310 gives 1.5. The wide 788 x 118 image instead expects
		// 1.5 × 788 / 630, about 1.876.
		assertEquals(1.5f * 788 / 630, scaleFor(788, 118), 0.0001);
		assertEquals(1.5f, scaleFor(420, 310), 0.0001);
		assertEquals(1f, scaleFor(630, 470), 0.0001);
		assertEquals(470f / 940, scaleFor(1260, 940), 0.0001);
		// Loading a URL when the file already holds the image makes no request, and the scale
		// returns to 470 / 240.
		Files.write(new File(webcamView().getImageFileName()).toPath(), IMAGE);
		webcamView().loadUrlAndSaveToFile("http://webcams.example.com/leysin/1.jpg");
		idle();
		assertEquals(1, requests.size());
		assertEquals(470f / 240, shownScale(), 0.0001);
	}

	@Test
	public void clientHidesTheViewForTheLoadThatFailedOnly() {
		launch();
		WebcamView view = webcamView();
		View error = controller.get().findViewById(R.id.TextView02);
		View progress = controller.get().findViewById(R.id.ProgressBar01);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// An error followed by a new page start keeps both the error text and the progress
		// showing, and that page's end hides the view and the progress. The next start clears the
		// error, so its end shows the view again.
		client.onReceivedError(view, 0, null, null);
		client.onPageStarted(view, "u", null);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(view, "u");
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		client.onPageStarted(view, "u", null);
		assertEquals(View.INVISIBLE, error.getVisibility());
		client.onPageFinished(view, "u");
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void preferencesListTheWebcamsOfTheChosenGroupOnly() {
		WebcamPreferenceActivity screen = Robolectric.setupActivity(WebcamPreferenceActivity.class);
		ListPreference group = (ListPreference) screen.findPreference("preference_default_webcam_group");
		ListPreference webcam = (ListPreference) screen.findPreference("preference_default_webcam");
		// The webcam list stays disabled until a group is picked, and group "1" then offers the
		// values "0" to "4". Choosing the same group again keeps the chosen webcam "2".
		assertFalse(webcam.isEnabled());
		group.getOnPreferenceChangeListener().onPreferenceChange(group, "1");
		group.setValue("1");
		assertTrue(webcam.isEnabled());
		assertArrayEquals(new String[] {"0", "1", "2", "3", "4"}, webcam.getEntryValues());
		webcam.setValue("2");
		group.getOnPreferenceChangeListener().onPreferenceChange(group, "1");
		assertEquals("2", webcam.getValue());
	}

	@Test
	public void outOfRangeDefaultWebcamFallsBackToTheFirst() {
		// The stored webcam "9" is past the five webcams of group 1, so "Les Mosses 1" is shown
		// instead, with the list closed.
		prefs(context).edit().putString("preference_default_webcam_group", "1")
				.putString("preference_default_webcam", "9").putString("version", "1.0").commit();
		launch();
		assertEquals("Les Mosses 1", spinner().getSelectedItem());
		assertFalse(spinner().isPopupShowing());
	}

	@Test
	public void ratingIsOfferedOnEveryFifthDayOfUseUntilStopped() {
		// today is the count of whole days since the epoch, the unit the rows below store as
		// last_day_used.
		long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// days used before, last day used, still asking, rating offered
		Object[][] days = {{3, today - 1, true, false}, {4, today, true, false}, {9, today - 1, false, false},
				{9, today - 1, true, true}};
		// Only the row with 9 days, a last use yesterday and asking still on posts the notice,
		// since the new day makes it day 10, a multiple of five. A count of 3 reaches only 4, 4 on
		// the same day is not counted again, and 10 with asking off is skipped. Each row gets its
		// own launch, with the controller cleared afterwards.
		for (Object[] day : days) {
			prefs(context).edit().putInt("days_used", (Integer) day[0]).putLong("last_day_used", (Long) day[1])
					.putBoolean("ask_for_rating", (Boolean) day[2]).commit();
			launch();
			assertEquals(day[3], !shadowOf(manager).getAllNotifications().isEmpty());
			controller.pause().stop().destroy();
			controller = null;
		}
	}
}
