/*
 * Runs the main screen of a webcam viewer. onCreate reads preferences, updates usage counters and
 * may post a rating notification, requests window features, then sets up the webcam view and fills
 * a spinner for the selected group through handleSpinner. The group number and spinner position
 * live in fields, are saved to and restored from the instance-state bundle, and are rebuilt
 * whenever the group dialog or the edit form changes them. Option and context menus call helpers
 * that copy the webcam view's image file to external storage, the wallpaper, a share intent or a
 * thumbnail, each reporting the outcome with a toast and a tracker event. On Honeycomb and later,
 * a touch listener shows the action bar in full screen and hides it again 3000 ms after the touch
 * ends.
 */
package com.syveria.android.webcams.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.android.webcams.Constants;
import com.syveria.android.webcams.CustomWebcamHelper;
import com.syveria.android.webcams.GroupListAdapter;
import com.syveria.android.webcams.R;
import com.syveria.android.webcams.SDK11Utils;
import com.syveria.android.webcams.SDK4Utils;
import com.syveria.android.webcams.SDK5Utils;
import com.syveria.android.webcams.Tracker;
import com.syveria.android.webcams.WebcamSelectedListener;
import com.syveria.android.webcams.WebcamSpinnerAdapter;
import com.syveria.android.webcams.WebcamView;
import com.syveria.android.webcams.WebcamViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class LeysinWebcams extends Activity {

	/**
	 * Bundle keys for the spinner position, group, current address and the edit form's two fields;
	 * onSaveInstanceState writes them and onCreate reads them back.
	 */
	private static final String SPINNER_SELECTION_KEY = "spinner_selection";
	private static final String GROUP_SELECTION_KEY = "group_selection";
	private static final String CURRENT_URL_KEY = "current_url";
	private static final String EDIT_WEBCAM_NAME_KEY = "edit_name";
	private static final String EDIT_WEBCAM_URL_KEY = "edit_url";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; any other id makes
	 * onCreateDialog return null.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int EDIT_WEBCAM_HELP_DIALOG_ID = 2;

	/**
	 * Item ids switched on in onContextItemSelected; option menu items are matched by resource ids
	 * instead, so these values only need to differ from each other.
	 */
	private static final int REFRESH_MENU_ID = 0;
	private static final int SAVE_MENU_ID = 1;
	private static final int WALLPAPER_MENU_ID = 2;
	private static final int DEFAULT_MENU_ID = 3;
	private static final int SHARE_MENU_ID = 4;
	private static final int EDIT_MENU_ID = 5;
	private static final int SAVE_THUMBNAIL_MENU_ID = 6;
	private static final int DEV_SAVE_THUMBNAIL_MENU_ID = 7;

	/**
	 * Matched in onActivityResult to know the preferences screen has returned.
	 */
	private static final int REQUEST_CODE_PREFERENCES = 1;

	static final String TRACKER_ACCOUNT = "UA-00000000-0";

	/**
	 * Group numbers in the order of the group dialog's items; handleSpinner maps the first four to
	 * resource arrays and any other value to the custom webcam addresses.
	 */
	private static final int GROUP_SELECTION_LEYSIN = 0;
	private static final int GROUP_SELECTION_LES_MOSSES = 1;
	private static final int GROUP_SELECTION_VD_ALPS = 2;
	private static final int GROUP_SELECTION_SWITZERLAND = 3;
	private static final int GROUP_SELECTION_WORLD = 4;

	/**
	 * Platform level parsed from the string form of the version; each SDK_INT comparison below
	 * chooses between older calls and the SDK4, SDK5 and SDK11 helper classes.
	 */
	private static final int SDK_INT = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Turns epoch milliseconds into a day number; 1000 * 60 * 60 * 24 = 86,400,000, which fits in
	 * an int, so the int product does not overflow before widening to long.
	 */
	private static final long DAY_IN_MILLISEC = 1000 * 60 * 60 * 24;

	/**
	 * Set in onCreate to the latest created instance and returned by getCurrentActivity; onDestroy
	 * leaves it set.
	 */
	private static LeysinWebcams currentActivity;

	/**
	 * spinnerSelection is the position handleSpinner applies; the spinner widget's own position,
	 * read by getSpinnerSelection, can move ahead of it when the user picks another webcam.
	 */
	private int spinnerSelection;
	private int groupSelection;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = this;

		// Load default parameters values
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Get preference values
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Read before any window feature is requested, since the feature requests further down
		// depend on it and must all precede setContentView.
		isFullScreen = sharedPref.getBoolean("preference_fullscreen", false);
		boolean isTrackingEnabled = sharedPref.getBoolean(
				"preference_statistics", true);
		// Applied before the first tracker call below.
		Tracker.setTrackingEnabled(isTrackingEnabled);
		String defaultGroup = sharedPref.getString(
				"preference_default_webcam_group", "");

		// Tracker
		if (!Tracker.isStarted()) {
			// Runs only when the tracker reports it is not started; the start-up page view and
			// events are sent only on a fresh launch, not when the instance is rebuilt from a
			// saved state.
			try {
				Tracker.start(TRACKER_ACCOUNT, this);
				if (savedInstanceState == null) {
					// Pageview
					Tracker.trackPageView("/main");

					// Preferences
					Tracker.trackEvent("preferences", "fullscreen",
							Boolean.toString(isFullScreen), 0);
					String defaultWebcam = sharedPref.getString(
							"preference_default_webcam", "");
					// Combines the stored group and webcam, e.g. group "1" and webcam "3" give
					// "Webcam1_3"; either part can be empty.
					Tracker.trackEvent("preferences", "default_webcam",
							"Webcam" + defaultGroup + "_" + defaultWebcam, 0);

					// Device model
					if (SDK_INT < Build.VERSION_CODES.DONUT) {
						// Before Donut only the model is sent; later levels prefix it with the
						// manufacturer read through SDK4Utils.
						Tracker.trackEvent("infos", "model", Build.MODEL, 0);
					} else {
						Tracker.trackEvent("infos", "model", SDK4Utils
								.getManufacturer()
								+ "_" + Build.MODEL, 0);
					}

					// Version
					PackageInfo packageInfo = getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					Tracker.trackEvent("infos", "version",
							packageInfo.versionName, 0);
				}
			} catch (Exception e) {
				// Error with the tracker
				Tracker.setTrackingEnabled(false);
			}
		}

		// Version change and rating
		if (savedInstanceState == null) {
			// Runs when the stored version name differs from the installed one, including the
			// first launch where the stored value is empty; the new name is written and a
			// version-change event sent.
			try {
				PackageInfo packageInfo = getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				String previousVersion = sharedPref.getString("version", "");
				if (!packageInfo.versionName.equals(previousVersion)) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("version", packageInfo.versionName);
					// An empty group would make the Integer.parseInt call further down throw, so
					// "0" is written here and the later read on this same launch sees it.
					if ("".equals(defaultGroup)) {
						// It will be set here the first time
						editor
								.putString("preference_default_webcam_group",
										"0");
					}
					editor.commit();

					Tracker.trackEvent("infos", "new_version", previousVersion
							+ "->" + packageInfo.versionName, 0);
				}
			} catch (NameNotFoundException e1) {
			}

			// Day number since the epoch in UTC, e.g. 1,728,000,000,000 ms / 86,400,000 = 20000.
			long currentDay = new Date().getTime() / DAY_IN_MILLISEC;
			long lastDayUsed = sharedPref.getLong("last_day_used", 0);
			// A day is counted only when the stored day is earlier, so several launches on one day
			// add one; a clock set back leaves the count unchanged.
			if (currentDay > lastDayUsed) {
				int daysUsed = sharedPref.getInt("days_used", 0);
				daysUsed++;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong("last_day_used", currentDay);
				editor.putInt("days_used", daysUsed);
				editor.commit();

				Tracker.trackEvent("infos", "days_used", String
						.valueOf(daysUsed), daysUsed);

				// On every fifth counted day (5, 10, 15, ...) a notification that opens
				// RatingActivity is posted, unless the ask_for_rating preference is false.
				if (daysUsed % 5 == 0) {
					boolean askForRating = sharedPref.getBoolean(
							"ask_for_rating", true);
					if (askForRating) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						CharSequence text = getResources().getString(
								R.string.notif_text);
						int icon = R.drawable.stat_icon;
						long when = System.currentTimeMillis();
						Notification objNotification = new Notification(icon,
								text, when);
						// Auto-cancel removes the notification from the bar once it is tapped.
						objNotification.flags = Notification.FLAG_AUTO_CANCEL;
						Intent notificationIntent = new Intent(this,
								RatingActivity.class);
						PendingIntent contentIntent = PendingIntent
								.getActivity(this, 0, notificationIntent, 0);
						CharSequence contentTitle = getResources().getString(
								R.string.app_name);
						objNotification.setLatestEventInfo(this, contentTitle,
								text, contentIntent);
						// The fixed NOTIF_ID means a later post replaces one still showing instead
						// of adding a second.
						notificationManager.notify(NOTIF_ID, objNotification);

						Tracker.trackEvent("rating", "notif", "daysUsed",
								daysUsed);
					}
				}
			}
		}

		// Always request Progress window
		requestWindowFeature(Window.FEATURE_PROGRESS);

		// Manage full screen
		if (isFullScreen) {
			// Like the progress feature above, these requests must come before setContentView;
			// before Honeycomb the title bar is removed, later levels request the action bar
			// overlay so it sits over the content when the touch listener shows it.
			if (SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// Remove title bar
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else {
				// Remove action bar
				SDK11Utils.setFeatureActionBarOverlay(this);
			}
		}
		// Applies the window flags for the current isFullScreen value; onActivityResult calls it
		// again when the preference changes on older levels.
		manageFullScreen();

		setContentView(R.layout.main);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		progressBar.setBackgroundColor(Color.DKGRAY);
		TextView errorText = (TextView) findViewById(R.id.TextView02);
		errorText.setTextColor(Color.RED);
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		webview.setBackgroundColor(Color.BLACK);
		// The progress bar and error text are handed to WebcamViewClient, which receives the
		// page-loading callbacks for this view.
		webview.setWebViewClient(new WebcamViewClient(progressBar, errorText));
		webview.getSettings().setBuiltInZoomControls(true);
		// No-cache mode makes each load fetch the image from the network again.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// A long press on the webcam view opens the menu built in onCreateContextMenu; the options
		// item menu_options opens the same menu through showContextMenu.
		registerForContextMenu(webview);

		// Both the surrounding layout and the webview get the same listener instance, so they
		// share one handler and one pending hide task.
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// If touched in layout or webview, display action bar and refresh itemization
			ViewGroup webcamLayout = (ViewGroup) findViewById(R.id.WebcamLayout);
			OnTouchListenerForActionBar onTouchListenerForActionBar = new OnTouchListenerForActionBar();
			webcamLayout.setOnTouchListener(onTouchListenerForActionBar);
			webview.setMyOnTouchListener(onTouchListenerForActionBar);
		}

		// A rebuilt instance takes group, position and address from the bundle instead of the
		// default preferences.
		if (savedInstanceState != null) {
			spinnerSelection = savedInstanceState.getInt(SPINNER_SELECTION_KEY);
			groupSelection = savedInstanceState.getInt(GROUP_SELECTION_KEY);
			// Restore current webcam
			String currentUrl = savedInstanceState.getString(CURRENT_URL_KEY);
			webview.setCurrentUrl(currentUrl);
			
			// An empty or missing saved address is taken as the edit form having been shown, so
			// the form is made visible again over the display view and its typed text restored.
			if (currentUrl == null || currentUrl.length() < 1) {
				// The spinner is not displayed, manages the edit webcam view
				View layoutEdit = getEditWebcamView();
				layoutEdit.setVisibility(View.VISIBLE);
				getDisplayWebcamView().setVisibility(View.INVISIBLE);
				// Restore fields of the Edit Webcam form
				String nameText = savedInstanceState
						.getString(EDIT_WEBCAM_NAME_KEY);
				String urlText = savedInstanceState
						.getString(EDIT_WEBCAM_URL_KEY);
				EditText nameEdit = (EditText) layoutEdit
						.findViewById(R.id.EditWebcam_Name);
				nameEdit.setText(nameText);
				EditText urlEdit = (EditText) layoutEdit
						.findViewById(R.id.EditWebcam_Address);
				urlEdit.setText(urlText);
				// The form shows this position, so the spinner's selection does not refill it.
				layoutEdit.setTag(spinnerSelection);
			}
		} else {
			// Otherwise, display default webcam
			spinnerSelection = Integer.parseInt(sharedPref.getString(
					"preference_default_webcam", "-1"));
			// Missing keys yield "-1": a missing group leads to the group-dialog branch below, a
			// missing webcam makes handleSpinner open the spinner list.
			groupSelection = Integer.parseInt(sharedPref.getString(
					"preference_default_webcam_group", "-1"));
		}

		// Groups
		ImageButton groupButton = (ImageButton) findViewById(R.id.GroupButton);
		// Each listener is attached only if its view is found in the inflated layout.
		if (groupButton != null) {
			groupButton.setOnClickListener(new WebcamsGroupListener());
		}

		// Edit layout
		Button editWebcamTestButton = (Button) findViewById(R.id.EditWebcam_TestButton);
		if (editWebcamTestButton != null) {
			editWebcamTestButton
					.setOnClickListener(new EditWebcamTestListener());
		}
		Button editWebcamSaveButton = (Button) findViewById(R.id.EditWebcam_SaveButton);
		if (editWebcamSaveButton != null) {
			editWebcamSaveButton
					.setOnClickListener(new EditWebcamSaveListener());
		}
		ImageButton editWebcamHelpButton = (ImageButton) findViewById(R.id.EditWebcam_HelpButton);
		if (editWebcamHelpButton != null) {
			editWebcamHelpButton
					.setOnClickListener(new EditWebcamHelpListener());
		}

		// Webcams and default groups
		if (groupSelection == -1) {
			// With no stored group the first group's spinner is filled without opening it, and the
			// group dialog is opened instead.
			groupSelection = GROUP_SELECTION_LEYSIN;
			// Fill groups array
			handleSpinner(webview, false);
			// Open the popup directly
			if (groupButton != null) {
				groupButton.performClick();
			}
		} else {
			// A stored group without a stored webcam opens the spinner list right away.
			handleSpinner(webview, spinnerSelection == -1);
		}
	}

	/**
	 * Loads the address array for groupSelection, clamps spinnerSelection into it, then installs a
	 * new adapter, selection and listener on the spinner; callers set both fields first. Example:
	 * a saved position 7 in a group of 5 addresses becomes 0.
	 */
	private void handleSpinner(WebcamView webview, boolean openSpinner) {
		// Initialize spinner's content
		String[] webcamsURLs;
		if (groupSelection == GROUP_SELECTION_LEYSIN) {
			webcamsURLs = getResources().getStringArray(
					R.array.webcamsLeysinURLs);
		} else if (groupSelection == GROUP_SELECTION_LES_MOSSES) {
			webcamsURLs = getResources().getStringArray(
					R.array.webcamsLesMossesURLs);
		} else if (groupSelection == GROUP_SELECTION_VD_ALPS) {
			webcamsURLs = getResources().getStringArray(
					R.array.webcamsVDAlpsURLs);
		} else if (groupSelection == GROUP_SELECTION_SWITZERLAND) {
			webcamsURLs = getResources().getStringArray(
					R.array.webcamsSwitzerlandURLs);
		} else {
			// Every other group value, including the custom group, takes its addresses from
			// CustomWebcamHelper.
			webcamsURLs = CustomWebcamHelper.getCustomWebcamsURLs();
		}

		if (spinnerSelection >= webcamsURLs.length || spinnerSelection < 0) {
			// Restore default spinner value
			spinnerSelection = 0;
		}

		//Make spinner of webcams.
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		SpinnerAdapter spinnerAdapter = new WebcamSpinnerAdapter(
				groupSelection, getResources());
		spinner.setAdapter(spinnerAdapter);
		// The selection is set before the listener is attached; the listener gets the same address
		// array and group used to build the adapter.
		spinner.setSelection(spinnerSelection);
		spinner
				.setOnItemSelectedListener(new WebcamSelectedListener(webview, webcamsURLs, groupSelection));

		if (openSpinner) {
			// Open the popup directly
			spinner.performClick();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read from the widget rather than the field, so a webcam picked since the last
		// handleSpinner call is the one restored.
		outState.putInt(SPINNER_SELECTION_KEY, getSpinnerSelection());
		outState.putInt(GROUP_SELECTION_KEY, groupSelection);
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		String currentUrl = webview.getCurrentUrl();
		outState.putString(CURRENT_URL_KEY, currentUrl);
		View layoutEdit = getEditWebcamView();
		// Form fields are saved only while the edit form is shown; onCreate restores them when the
		// saved address is empty.
		if (layoutEdit.isShown()) {
			EditText nameEdit = (EditText) layoutEdit
					.findViewById(R.id.EditWebcam_Name);
			String nameText = nameEdit.getText().toString();
			EditText urlEdit = (EditText) layoutEdit
					.findViewById(R.id.EditWebcam_Address);
			String urlText = urlEdit.getText().toString();
			outState.putString(EDIT_WEBCAM_NAME_KEY, nameText);
			outState.putString(EDIT_WEBCAM_URL_KEY, urlText);
		}
	}

	/**
	 * Returns the spinner widget's selected position, or AdapterView.INVALID_POSITION (-1) when
	 * nothing is selected.
	 */
	private int getSpinnerSelection() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		return spinner.getSelectedItemPosition();	
	}

	/**
	 * Label used in tracker events and file names, e.g. group 2 and position 5 give "2_5".
	 */
	private String getGroupAndSpinnerSelection() {
		return groupSelection + "_" + getSpinnerSelection();
	}

	private static final int NOTIF_ID = 1;
	/**
	 * Read in onCreate, changed in onActivityResult, and checked by manageFullScreen, the group
	 * dialog and the touch listener.
	 */
	private boolean isFullScreen;

	/**
	 * Called by the activity on the first showDialog for an id; the activity keeps the dialog and
	 * reuses it, so the version text and help page are set up once per dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			View aboutView = inflater.inflate(R.layout.about, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon)
					.setTitle(R.string.app_name)
					.setView(aboutView)
					.setNegativeButton(R.string.about_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();

			// Update the version number
			TextView version = (TextView) aboutView
					.findViewById(R.id.about_version);
			try {
				PackageInfo packageInfo = getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				// A failed package lookup leaves the version text as inflated.
				version.setText(getResources().getString(
						R.string.about_version)
						+ " " + packageInfo.versionName);
			} catch (NameNotFoundException e1) {
			}

			// Set the links contact mail
			TextView contact = (TextView) aboutView
					.findViewById(R.id.about_contact);
			// LinkMovementMethod makes the links in these text views respond to taps.
			contact.setMovementMethod(LinkMovementMethod.getInstance());
			// Set the links website
			TextView link = (TextView) aboutView.findViewById(R.id.about_links);
			link.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case EDIT_WEBCAM_HELP_DIALOG_ID:
			LayoutInflater editInflater = LayoutInflater.from(this);
			View helpView = editInflater.inflate(R.layout.edit_webcam_help,
					null);

			AlertDialog.Builder editBuilder = new AlertDialog.Builder(this);
			editBuilder
					.setTitle(R.string.edit_webcam_help_title)
					.setView(helpView)
					.setNegativeButton(R.string.edit_webcam_help_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			dialog = editBuilder.create();

			WebView webview = (WebView) helpView
					.findViewById(R.id.EditWebcamHelp_Webview);
			// The help page is an asset; French and German locales load it from a language
			// subfolder, e.g. "fr" loads fr/edit_webcam_help.html, every other language the root
			// copy.
			StringBuilder file = new StringBuilder("file:///android_asset/");
			String language = getResources().getConfiguration().locale
					.getLanguage();
			if ("fr".equals(language) || "de".equals(language)) {
				file.append(language).append('/');
			}
			file.append("edit_webcam_help.html");
			webview.loadUrl(file.toString());
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		// The orientation comes from the system resources' configuration; in landscape the webcam
		// and group items are made visible, and they act by clicking the spinner and group button.
		Configuration configuration = Resources.getSystem().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MenuItem menuWebcams = menu.findItem(R.id.menu_webcams);
			if (menuWebcams != null) {
				menuWebcams.setVisible(true);
			}
			MenuItem menuGroups = menu.findItem(R.id.menu_groups);
			if (menuGroups != null) {
				menuGroups.setVisible(true);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		switch (item.getItemId()) {
		case R.id.menu_webcams:
			Spinner spinner = (Spinner) findViewById(R.id.spinner);
			if (spinner != null) {
				spinner.performClick();
			}
			break;
		case R.id.menu_groups:
			ImageButton groupButton = (ImageButton) findViewById(R.id.GroupButton);
			if (groupButton != null) {
				groupButton.performClick();
			}
			break;
		case R.id.menu_refresh:
			doRefresh("menu");
			break;
		case R.id.menu_options:
			// Opens the same context menu a long press on the webcam view would.
			WebcamView webcamView = (WebcamView) findViewById(R.id.WebcamView);
			webcamView.showContextMenu();
			break;
		case R.id.menu_preferences:
			Intent launchPreferencesIntent = new Intent().setClass(this,
					WebcamPreferenceActivity.class);
			// The result comes back in onActivityResult, which rereads the preferences changed
			// there.
			startActivityForResult(launchPreferencesIntent,
					REQUEST_CODE_PREFERENCES);
			Tracker.trackPageView("/preferences");
			break;
		case R.id.menu_about:
			showDialog(ABOUT_DIALOG_ID);
			Tracker.trackPageView("/about");
			break;
		default:
			// Items not listed here fall back to the activity's default handling and its return
			// value.
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rereads tracking and full-screen preferences whatever resultCode the preferences screen
		// returned.
		if (requestCode == REQUEST_CODE_PREFERENCES) {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean isTrackingEnabled = sharedPref.getBoolean(
					"preference_statistics", true);
			if (!isTrackingEnabled) {
				Tracker.trackEvent("preferences", "statistics", Boolean
						.toString(isTrackingEnabled), 0);
				// The opt-out is sent last, then the session ends.
				Tracker.stop();
			}
			Tracker.setTrackingEnabled(isTrackingEnabled);
			if (!Tracker.isStarted()) {
				Tracker.start(TRACKER_ACCOUNT, this);
			}
			boolean newIsFullScreen = sharedPref.getBoolean(
					"preference_fullscreen", false);
			// Only a real change acts: Honeycomb and later recreate the activity so onCreate
			// requests the overlay feature again, older levels just switch the window flags
			// through manageFullScreen.
			if (newIsFullScreen != isFullScreen) {
				isFullScreen = newIsFullScreen;
				if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Recreate the activity to take the change in consideration
					SDK11Utils.recreateActivity(this);
				} else {
					manageFullScreen();
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the webcam view gets items; the edit and thumbnail items are added only while the
		// custom group is selected.
		if (v instanceof WebcamView) {
			menu.setHeaderTitle(R.string.menu_options);
			menu.add(0, SAVE_MENU_ID, 0, R.string.menu_save);
			menu.add(0, WALLPAPER_MENU_ID, 0, R.string.menu_wallpaper);
			menu.add(0, DEFAULT_MENU_ID, 0, R.string.menu_default);
			menu.add(0, SHARE_MENU_ID, 0, R.string.menu_share);
			// Custom webcams group
			if (groupSelection == Constants.GROUP_SELECTION_CUSTOM) {
				menu.add(0, EDIT_MENU_ID, 0, R.string.menu_edit);
				menu.add(0, SAVE_THUMBNAIL_MENU_ID, 0,
						R.string.menu_save_thumbnail);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean status = true;
		// Returns true for every id handled here; others go to the default handling.
		switch (item.getItemId()) {
		case REFRESH_MENU_ID:
			doRefresh("context_menu");
			break;
		case SAVE_MENU_ID:
			doSaveImage("context_menu");
			break;
		case WALLPAPER_MENU_ID:
			doSetImageAsWallpaper("context_menu");
			break;
		case DEFAULT_MENU_ID:
			doSetImageAsDefault("context_menu");
			break;
		case SHARE_MENU_ID:
			doShareImage("context_menu");
			break;
		case EDIT_MENU_ID:
			doWebcamEdition();
			break;
		case SAVE_THUMBNAIL_MENU_ID:
			doSaveThumbnail("context_menu");
			break;
		case DEV_SAVE_THUMBNAIL_MENU_ID:
			doSaveThumbnail2SD();
			break;
		default:
			status = super.onContextItemSelected(item);
			break;
		}
		return status;
	}

	/**
	 * Adds or clears the window's full-screen flag per isFullScreen, and on Honeycomb and later
	 * has SDK11Utils adjust the action bar; before Honeycomb, entering full screen also sets the
	 * no-title feature, while leaving it only clears the flag.
	 */
	private void manageFullScreen() {
		if (isFullScreen) {
			// Set full screen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SDK11Utils.setActionBarFullScreen(this);
			} else {
				getWindow().setFeatureInt(Window.FEATURE_NO_TITLE,
						R.layout.main);
			}
		} else {
			// Exit full screen
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SDK11Utils.setActionBarNoFullScreen(this);
			}
		}
	}

	/**
	 * Asks the webcam view to reload and save the image to its file, then sends the refresh event
	 * at once; eventCategory names where the request came from, "menu" or "context_menu".
	 */
	private void doRefresh(String eventCategory) {
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		webview.reloadAndSaveToFile();

		Tracker.trackEventAndDispatch(eventCategory, "refresh",
				getGroupAndSpinnerSelection(), 0);
	}

	/**
	 * Copies the image file the webcam view reports into a LeysinWebcams folder on external
	 * storage under a timestamped name, then has the media scanner index it; any throwable becomes
	 * an error event followed by a failure toast.
	 */
	private void doSaveImage(String eventCategory) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		boolean done = false;
		// Without a loaded image on screen nothing is copied and the failure toast is shown.
		if (webview.isLoaded() && webview.isShown()) {
			try {
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root, "LeysinWebcams");
				if (!dir.exists()) {
					dir.mkdir();
				}
				// The name includes seconds, so saves in different seconds get separate files; two
				// saves in the same second write the same path, and the second overwrites the
				// first.
				CharSequence timestamp = DateFormat.format(
						"yyyy_MM_dd_kk'h'mm'm'ss", new Date());
				String filePath = dir + "/webcam" + getGroupAndSpinnerSelection()
						+ "_" + timestamp + ".jpg";
				outputStream = new FileOutputStream(filePath);
				inputStream = new FileInputStream(webview.getImageFileName());
				byte[] buffer = new byte[8192];
				int count = -1;
				// Copies in 8192-byte chunks until read returns -1 at end of file; done is set
				// only once the whole copy has finished.
				while ((count = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, count);
				}
				done = true;

				// Tell the gallery to update
				MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
						filePath);
				// The client scans the path once the connection is up and disconnects when the
				// scan completes; it needs the connection set before connect is called.
				MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(
						this, client);
				client.setMediaScannerConnection(mediaScannerConnection);
				mediaScannerConnection.connect();
			} catch (Throwable t) {
				Tracker.trackEventAndDispatch("error", "menu_save_"
						+ getGroupAndSpinnerSelection(), t.getClass().getName(),
						0);
			} finally {
				// Streams are closed whether or not the copy worked; close errors are ignored and
				// do not change done.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		int id = 0;
		if (done) {
			id = R.string.menu_save_success;
			Tracker.trackEventAndDispatch(eventCategory, "save",
					"success_" + getGroupAndSpinnerSelection(), 0);
		} else {
			id = R.string.menu_save_failure;
			Tracker.trackEventAndDispatch(eventCategory, "save",
					"failure_" + getGroupAndSpinnerSelection(), 0);
		}
		// One toast per call, success or failure, after the tracker event.
		Toast.makeText(LeysinWebcams.this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * Streams the image file to setWallpaper through the application context; done stays false if
	 * there is no loaded image on screen or the call throws.
	 */
	private void doSetImageAsWallpaper(String eventCategory) {
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		boolean done = false;
		if (webview.isLoaded() && webview.isShown()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(webview.getImageFileName());
				getApplicationContext().setWallpaper(inputStream);
				done = true;
			} catch (Throwable t) {
				Tracker.trackEventAndDispatch("error", "menu_wallpaper_"
						+ getGroupAndSpinnerSelection(), t.getClass().getName(),
						0);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		int id = 0;
		if (done) {
			id = R.string.menu_wallpaper_success;
			Tracker.trackEventAndDispatch(eventCategory, "wallpaper",
					"success_" + getGroupAndSpinnerSelection(), 0);
		} else {
			id = R.string.menu_wallpaper_failure;
			Tracker.trackEventAndDispatch(eventCategory, "wallpaper",
					"failure_" + getGroupAndSpinnerSelection(), 0);
		}
		Toast.makeText(LeysinWebcams.this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * Stores the current group and spinner position as the defaults onCreate reads on the next
	 * fresh launch, as strings to match its getString and parseInt reads.
	 */
	private void doSetImageAsDefault(String eventCategory) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("preference_default_webcam_group", Integer
				.toString(groupSelection));
		editor.putString("preference_default_webcam", Integer
				.toString(getSpinnerSelection()));
		editor.commit();

		Tracker.trackEventAndDispatch(eventCategory, "default",
				getGroupAndSpinnerSelection(), 0);
		Toast.makeText(LeysinWebcams.this, R.string.menu_default_success,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the image to a fixed share/webcam.jpg, overwriting the previous share, and offers it
	 * through a chooser for ACTION_SEND with the webcam's spinner text in the subject.
	 */
	private void doShareImage(String eventCategory) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		boolean done = false;
		if (webview.isLoaded() && webview.isShown()) {
			try {
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root, "LeysinWebcams");
				if (!dir.exists()) {
					dir.mkdir();
				}
				File sharedDir = new File(dir, "share");
				if (!sharedDir.exists()) {
					sharedDir.mkdir();
				}
				File sharedFile = new File(sharedDir, "webcam.jpg");
				outputStream = new FileOutputStream(sharedFile);
				inputStream = new FileInputStream(webview.getImageFileName());
				byte[] buffer = new byte[8192];
				int count = -1;
				while ((count = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, count);
				}
				// Closed and nulled before the intent is sent so the copy is complete when the
				// chooser starts, and so finally does not close it a second time.
				outputStream.close();
				outputStream = null;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri
						.fromFile(sharedFile));
				intent.setType("image/jpeg");
				Spinner spinner = (Spinner) findViewById(R.id.spinner);
				SpinnerAdapter adapter = spinner.getAdapter();
				// The subject becomes "Webcam " followed by the adapter's item at the selected
				// position.
				String webcamName = (String) adapter
						.getItem(spinner.getSelectedItemPosition());
				intent.putExtra(Intent.EXTRA_SUBJECT, "Webcam " + webcamName);
				String title = getResources().getString(
						R.string.menu_share_window_title);
				startActivity(Intent.createChooser(intent, title));
				done = true;

				// Tell the gallery to update
				MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
						sharedFile.getAbsolutePath());
				MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(
						this, client);
				client.setMediaScannerConnection(mediaScannerConnection);
				mediaScannerConnection.connect();
			} catch (Throwable t) {
				Tracker.trackEventAndDispatch("error", "menu_share_"
						+ getGroupAndSpinnerSelection(), t.getClass().getName(),
						0);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		// Success only sends an event, the chooser being the visible result; failure also shows a
		// toast.
		if (done) {
			Tracker.trackEventAndDispatch(eventCategory, "share",
					"success_" + getGroupAndSpinnerSelection(), 0);
		} else {
			Toast.makeText(LeysinWebcams.this, R.string.menu_share_failure,
					Toast.LENGTH_LONG).show();
			Tracker.trackEventAndDispatch(eventCategory, "share",
					"failure_" + getGroupAndSpinnerSelection(), 0);
		}
	}

	/**
	 * Saves the current image as the thumbnail of the custom webcam at the spinner position. A
	 * null eventCategory marks the silent call from doPostWebcamLoaded: it skips the loaded and
	 * shown check and sends no toast or event.
	 */
	private void doSaveThumbnail(String eventCategory) {
		boolean done = false;

		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		if ((webview.isLoaded() && webview.isShown()) || eventCategory == null) {
			done = CustomWebcamHelper.saveCustomWebcamThumbnail(
					getSpinnerSelection(), webview.getImageFileName());
		}

		// If eventCategory is null save the thumbnail silently
		if (eventCategory != null) {
			int id;
			if (done) {
				id = R.string.menu_save_thumbnail_success;
				Tracker.trackEventAndDispatch(eventCategory, "save thumbnail",
						"success", 0);
			} else {
				id = R.string.menu_save_thumbnail_failure;
				Tracker.trackEventAndDispatch(eventCategory, "save thumbnail",
						"failure", 0);
			}
			Toast.makeText(LeysinWebcams.this, id, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the image file, scales it to 96 pixels high keeping its proportions, and writes it
	 * as a JPEG at quality 100 using the same folder and naming as doSaveImage.
	 */
	private void doSaveThumbnail2SD() {
		boolean done = false;
		WebcamView webview = (WebcamView) findViewById(R.id.WebcamView);
		if (webview.isLoaded() && webview.isShown()) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root, "LeysinWebcams");
			if (!dir.exists()) {
				dir.mkdir();
			}

			CharSequence timestamp = DateFormat.format("yyyy_MM_dd_kk'h'mm'm'ss",
					new Date());
			String filePath = dir + "/webcam" + getGroupAndSpinnerSelection() + "_"
					+ timestamp + ".jpg";
			try {
				fis = new FileInputStream(webview.getImageFileName());
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				if (bitmap != null) {
					int THUMB_HEIGHT = 96;
					// Multiplying before dividing keeps precision, e.g. 640x480 gives 640 * 96 /
					// 480 = 128 wide; integer division truncates any remainder.
					int modifiedWidth = bitmap.getWidth() * THUMB_HEIGHT
							/ bitmap.getHeight();
					Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
							modifiedWidth, THUMB_HEIGHT, false);

					fos = new FileOutputStream(filePath);
					// done takes compress's result; a file that does not decode gives a null
					// bitmap and done stays false.
					done = thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					// Tell the gallery to update
					MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
							filePath);
					MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(
							this, client);
					client.setMediaScannerConnection(mediaScannerConnection);
					mediaScannerConnection.connect();
				}
			} catch (Exception e) {
				// Ignore, done remains false
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		int id;
		if (done) {
			id = R.string.menu_save_thumbnail_success;
		} else {
			id = R.string.menu_save_thumbnail_failure;
		}
		Toast.makeText(LeysinWebcams.this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * Scanner client bound to one path: setMediaScannerConnection must come before connect,
	 * because onMediaScannerConnected scans through the stored connection, which is disconnected
	 * once that scan finishes.
	 */
	private class MyMediaScannerConnectionClient implements
			MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mediaScannerConnection;
		private final String path;

		MyMediaScannerConnectionClient(String path) {
			this.path = path;
		}

		public void onMediaScannerConnected() {
			// A null mime type lets the scanner infer the type from the file extension.
			mediaScannerConnection.scanFile(path, null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mediaScannerConnection.disconnect();
		}

		public void setMediaScannerConnection(
				MediaScannerConnection mediaScannerConnection) {
			this.mediaScannerConnection = mediaScannerConnection;
		}
	}

	/**
	 * Returns the last instance that ran onCreate, or null before any did.
	 */
	public static LeysinWebcams getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * The display and edit layouts are switched between VISIBLE and INVISIBLE; the edit one's
	 * isShown decides whether onSaveInstanceState keeps the form fields.
	 */
	public View getDisplayWebcamView() {
		return findViewById(R.id.DisplayWebcam);
	}

	public View getEditWebcamView() {
		return findViewById(R.id.EditWebcam);
	}

	/**
	 * Tests the address typed in the edit form and reports the outcome in a toast.
	 */
	private class EditWebcamTestListener implements View.OnClickListener {
		public void onClick(View v) {
			View layoutEdit = LeysinWebcams.this
					.getEditWebcamView();
			EditText urlEdit = (EditText) layoutEdit
					.findViewById(R.id.EditWebcam_Address);
			String urlText = urlEdit.getText().toString();
			if (urlText.toLowerCase().startsWith("www.")) {
				urlText = "http://" + urlText;
				urlEdit.setText(urlText);
			}
			final Resources res = LeysinWebcams.this.getResources();
			// The address is tried away from the UI thread; the toast comes after.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... urlTexts) {
					String urlText = urlTexts[0];
					String message;
					try {
						URL url = new URL(urlText);
						URLConnection connection = url.openConnection();
						// Waits at most 10 seconds to connect, and as long for each read.
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);
						// Only HTTP connections are probed; HTTPS passes too, as
						// HttpsURLConnection extends HttpURLConnection.
						if (connection instanceof HttpURLConnection) {
							connection.connect();
							int response = ((HttpURLConnection) connection)
									.getResponseCode();
							// Success needs status 200 and an image content type; the toast then
							// shows the declared length, which is -1 when the server sends none.
							if (response == HttpURLConnection.HTTP_OK) {
								String contentType = connection.getContentType();
								if (contentType != null
										&& contentType.startsWith("image")) {
									int contentLength = connection.getContentLength();
									message = String.format(res
											.getString(R.string.edit_webcam_test_success),
											contentLength);
								} else {
									// Each failure is formatted into the same resource text, with
									// a detail line naming the content type, status code or scheme
									// problem.
									message = String
											.format(
													res
															.getString(R.string.edit_webcam_test_failure),
													"\nContent type: " + contentType);
								}
							} else {
								message = String.format(res
										.getString(R.string.edit_webcam_test_failure),
										"\nResponse code: " + response);
							}
						} else {
							message = String.format(res
									.getString(R.string.edit_webcam_test_failure),
									"\nAddress is not an Http URL.");
						}
					} catch (Exception e) {
						// Any exception, such as a malformed address, a timeout or no network,
						// gives the failure text with no detail.
						message = String.format(res
								.getString(R.string.edit_webcam_test_failure), "");
					}
					return message;
				}

				@Override
				protected void onPostExecute(String message) {
					Toast.makeText(LeysinWebcams.this, message, Toast.LENGTH_LONG)
							.show();
				}
			}.execute(urlText);
		}
	}

	/**
	 * Saves the name and address for the custom webcam at the current position, removes its old
	 * thumbnail so doPostWebcamLoaded makes a new one on the next load, and rebuilds the spinner
	 * at the same position so the new name shows.
	 */
	private class EditWebcamSaveListener implements View.OnClickListener {
		public void onClick(View v) {
			View layoutEdit = LeysinWebcams.this
					.getEditWebcamView();
			EditText nameEdit = (EditText) layoutEdit
					.findViewById(R.id.EditWebcam_Name);
			String nameText = nameEdit.getText().toString();
			EditText urlEdit = (EditText) layoutEdit
					.findViewById(R.id.EditWebcam_Address);
			String urlText = urlEdit.getText().toString();
			if (urlText.toLowerCase().startsWith("www.")) {
				urlText = "http://" + urlText;
				urlEdit.setText(urlText);
			}
			int id;
			try {
				CustomWebcamHelper.saveCustomWebcam(
						getSpinnerSelection(), nameText, urlText);
				CustomWebcamHelper
						.removeCustomWebcamThumbnail(getSpinnerSelection());
				spinnerSelection = getSpinnerSelection();
				handleSpinner(
						(WebcamView) LeysinWebcams.this
								.findViewById(R.id.WebcamView), false);
				id = R.string.edit_webcam_save_success;
				Tracker.trackEvent("webcam_edition", "save_success",
						nameText + " " + urlText, 0);
			} catch (MalformedURLException e) {
				// Only MalformedURLException from the save is handled here; an empty address is
				// sent to the tracker as a single space.
				id = R.string.edit_webcam_invalid_url;
				if (urlText.length() == 0) {
					urlText = " ";
				}
				Tracker.trackEvent("webcam_edition", "save_failure", urlText,
						0);
			}
			Toast.makeText(LeysinWebcams.this, id, Toast.LENGTH_LONG).show();
		}
	}

	private class EditWebcamHelpListener implements View.OnClickListener {
		public void onClick(View v) {
			showDialog(EDIT_WEBCAM_HELP_DIALOG_ID);
			Tracker.trackPageView("/edit_webcam_help");
		}
	}

	/**
	 * Swaps the display for the edit form and fills its fields from the custom webcam at the
	 * current spinner position.
	 */
	private void doWebcamEdition() {
		View layoutEdit = getEditWebcamView();
		layoutEdit.setVisibility(View.VISIBLE);
		getDisplayWebcamView().setVisibility(View.INVISIBLE);
		CustomWebcamHelper.fillCustomWebcamFields(
				getSpinnerSelection(), layoutEdit);
		Tracker.trackEventAndDispatch("context_menu", "webcam_edition", "edit", 0);
	}

	/**
	 * Opens a single-choice dialog of groups with the current one checked. Picking another group
	 * resets the webcam to position 0 and rebuilds the spinner with its list opened; picking the
	 * current group only closes the dialog; the GROUP_SELECTION_WORLD item instead starts another
	 * package by name, falling back to its store page.
	 */
	private class WebcamsGroupListener implements View.OnClickListener {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(v
					.getContext());
			builder.setTitle(R.string.menu_group);

			ListAdapter adapter = new GroupListAdapter(
					R.array.webcamsGroup, LeysinWebcams.this
							.getResources(), groupSelection);

			builder
					.setSingleChoiceItems(
							adapter,
							groupSelection,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int item) {
									// The dialog is dismissed only for ordinary groups; the World
									// branch leaves it open behind the started activity.
									if (item != GROUP_SELECTION_WORLD) {
										if (item != groupSelection) {
											groupSelection = item;
											// Fill the group array with items
											spinnerSelection = 0;
											handleSpinner(
													(WebcamView) LeysinWebcams.this
															.findViewById(R.id.WebcamView),
													true);
											Tracker
													.trackEventAndDispatch(
															"context_menu",
															"group",
															"groupSelection_"
																	+ item, 0);
										}
										dialog.dismiss();
									} else {
										// Launch the World webcams app
										Tracker
												.trackEventAndDispatch(
														"context_menu",
														"group",
														"groupSelection_"
																+ item, 0);
										try {
											PackageManager pm = getPackageManager();
											String packageName = "com.syveria.android.worldwebcams";
											try {
												// Any exception while getting or starting the launch
												// intent sends control to the store page; a failure
												// there is only tracked.
												Intent intent = pm
														.getLaunchIntentForPackage(packageName);
												startActivity(intent);
											} catch (Exception e) {
												// Send the user to the market place
												Uri uri = Uri
														.parse("market://details?id="
																+ packageName
																+ "&referrer=utm_source%3DLeysinWebcams%26utm_medium%3Dspinner%26utm_campaign%3DLeysinWebcams");
												startActivity(new Intent(
														Intent.ACTION_VIEW,
														uri));
											}
										} catch (Exception e) {
											Tracker
													.trackEvent(
															"error",
															"World_group_selection",
															e
																	.getClass()
																	.getName(),
															0);
										}
									}
								}
							});
			AlertDialog alert = builder.create();
			// In full screen the dialog's own window carries FLAG_FULLSCREEN as well.
			if (isFullScreen) {
				alert.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			alert.show();
		}
	}

	/**
	 * In full screen on Honeycomb and later, a press shows the hidden action bar and cancels a
	 * pending hide, while release or cancel schedules the hide 3000 ms later, replacing any
	 * earlier one. It returns true for every event.
	 */
	public class OnTouchListenerForActionBar implements OnTouchListener {

		private Handler handler = new Handler();

		private Runnable hideActionBar = new Runnable() {

			public void run() {
				SDK11Utils.hideActionBar(LeysinWebcams.this);
			}
		};
		public boolean onTouch(View view, MotionEvent event) {
			if (isFullScreen && SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!SDK11Utils.isActionBarShowing(LeysinWebcams.this)) {
						handler.removeCallbacks(hideActionBar);
						SDK11Utils.showActionBar(LeysinWebcams.this);
						// SDK11Utils gets the handler and hide task together with the
						// menu-visibility listener it registers on the action bar.
						SDK11Utils.addActionBarOnMenuVisibilityListener(
								LeysinWebcams.this, handler, hideActionBar);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					handler.removeCallbacks(hideActionBar);
					handler.postDelayed(hideActionBar, 3000);
				}
			}
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Runs on every destruction, including recreation through SDK11Utils.recreateActivity;
		// onCreate starts the tracker again when it reports not started.
		Tracker.stop();
	}
	
	/**
	 * For the custom group, saves a thumbnail silently when a webcam at the current position loads
	 * and none exists yet.
	 */
	public void doPostWebcamLoaded() {
		// Custom webcams group
		if (groupSelection == Constants.GROUP_SELECTION_CUSTOM) {
			if (!CustomWebcamHelper.customWebcamThumbnailExists(getSpinnerSelection())) {
				doSaveThumbnail(null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		// Back asks for confirmation and consumes the key; Yes runs the usual back handling,
		// through super.onKeyDown before Eclair and onBackPressed through SDK5Utils from Eclair
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.quit_question).setCancelable(false)
					.setPositiveButton(R.string.quit_answer_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (SDK_INT < Build.VERSION_CODES.ECLAIR) {
										KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
										LeysinWebcams.super.onKeyDown(KeyEvent.KEYCODE_BACK, backEvent);
									} else {
										SDK5Utils.callOnBackPressed(LeysinWebcams.this);
									}
								}
							}).setNegativeButton(R.string.quit_answer_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean status;
		// The back key's release is consumed too, so only the dialog path in onKeyDown acts on it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			status = true;
		} else {
			status = super.onKeyUp(keyCode, event);
		}
		return status;
	}
}
