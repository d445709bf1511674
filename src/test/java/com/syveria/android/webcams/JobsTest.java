/*
 * Drives the main webcam activity through whole user tasks under Robolectric: watching and
 * choosing webcams, switching groups, saving, sharing, setting a wallpaper or a default, editing
 * custom webcams, preferences, full screen, rating, quitting and rotation. Each test starts with
 * the inherited launch() and then acts through small helpers that click, select or open menus. It
 * checks the results in views, dialogs, toasts, started intents, shared preferences and the
 * request paths collected in requests. Many helpers call idle() after an action because the
 * activity finishes its work later on the main looper or in the background, so an assertion made
 * before that would see the old state. Statistics hits are read back from the log under the
 * tracker's tag.
 */
package com.syveria.android.webcams;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syveria.android.webcams.activity.LeysinWebcams;
import com.syveria.android.webcams.activity.RatingActivity;
import com.syveria.android.webcams.activity.WebcamPreferenceActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends WebcamsTestCase {

	@Test
	public void start() {
		// A first launch with nothing stored must leave group "0", version "1.0", a day count of 1
		// and statistics on, and the spinner must list every Leysin webcam in resource order.
		LeysinWebcams activity = launch();
		assertEquals("0", prefs(activity).getString("preference_default_webcam_group", null));
		assertEquals("1.0", prefs(activity).getString("version", null));
		assertEquals(1, prefs(activity).getInt("days_used", 0));
		assertTrue(prefs(activity).getBoolean("preference_statistics", false));
		String[] names = context.getResources().getStringArray(R.array.webcamsLeysin);
		assertEquals(names.length, spinner().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], spinner().getItemAtPosition(i));
		}
		// With no default webcam stored yet, the spinner opens its list so the user can pick one;
		// defaultWebcam checks the opposite case.
		assertTrue(spinner().isPopupShowing());
	}

	@Test
	public void watchAWebcam() throws Exception {
		LeysinWebcams activity = launch();
		// Spinner positions count from zero while image paths count from one, so position 2
		// fetches /leysin/3.jpg and position 5 fetches /leysin/6.jpg.
		select(2);
		assertShown("/leysin/3.jpg");
		select(5);
		assertShown("/leysin/6.jpg");
		// An address that fails shows the connection error.
		server.stop(0);
		// Once the server is stopped, selecting another webcam must show the connection_error text
		// and hide the webcam view rather than keep the previous image on screen.
		select(1);
		TextView error = (TextView) activity.findViewById(R.id.TextView02);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(context.getString(R.string.connection_error), error.getText().toString());
		assertEquals(View.INVISIBLE, webcamView().getVisibility());
	}

	/**
	 * Checks one successful load: the newest request path, the saved file holding exactly the
	 * served bytes, and the HTML page that shows that file. The scale 1.9583334 is 470 / 240, the
	 * height of the view inside its scroll bars divided by the image height.
	 */
	private void assertShown(String path) throws Exception {
		assertEquals(path, requests.get(requests.size() - 1));
		File file = new File(webcamView().getImageFileName());
		assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
		assertTrue(shownHtml().contains("initial-scale=1.9583334"));
		assertTrue(shownHtml().contains("<img src=\"" + file.toURI() + "\"/>"));
		assertEquals(View.VISIBLE, webcamView().getVisibility());
	}

	@Test
	public void chooseAGroup() {
		launch();
		// The rows are checked against the rules GroupListAdapter follows: the current group in
		// bold and an icon found by its position.
		controller.get().findViewById(R.id.GroupButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		String[] groups = context.getResources().getStringArray(R.array.webcamsGroup);
		// There are six groups, and row 0 is bold because group 0 is current after a first launch.
		// The icon check adds i to R.drawable.ic_group0, so it counts on ic_group0 to ic_group5
		// having consecutive resource ids.
		assertEquals(6, rows.getCount());
		for (int i = 0; i < groups.length; i++) {
			View row = rows.getView(i, null, dialog.getListView());
			TextView name = (TextView) row.findViewById(R.id.TextView);
			assertEquals(groups[i], name.getText().toString());
			assertEquals(i == 0, name.getTypeface() != null && name.getTypeface().isBold());
			ImageView icon = (ImageView) row.findViewById(R.id.ImageView);
			assertEquals(R.drawable.ic_group0 + i, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		dialog.dismiss();
		// Group 3 holds 13 webcams. Switching group selects its first webcam, fetches it at once
		// and opens the spinner list.
		chooseGroup(3);
		assertEquals(13, spinner().getCount());
		assertEquals("Switzerland 1", spinner().getSelectedItem());
		assertTrue(spinner().isPopupShowing());
		assertEquals("/switzerland/1.jpg", requests.get(requests.size() - 1));
		chooseGroup(1);
		assertEquals("Les Mosses 1", spinner().getSelectedItem());
		assertEquals("/les-mosses/1.jpg", requests.get(requests.size() - 1));
		// Choosing the current group again only closes the dialog.
		select(2);
		// The selection stays on position 2, "Les Mosses 3", instead of going back to the first
		// webcam of the group.
		chooseGroup(1);
		assertEquals("Les Mosses 3", spinner().getSelectedItem());
		// World opens the other app, or its store page when it is not installed.
		chooseGroup(4);
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().startsWith("market://details?id=com.syveria.android.worldwebcams&"));
		ComponentName world = new ComponentName("com.syveria.android.worldwebcams", "com.syveria.android.worldwebcams.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// After a launcher activity is registered for the other package, the next choice of group
		// 4 starts that component directly. The selection stays "Les Mosses 3" in both cases.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(world);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(world, launcher);
		chooseGroup(4);
		assertEquals(world, shadowOf(controller.get()).getNextStartedActivity().getComponent());
		assertEquals("Les Mosses 3", spinner().getSelectedItem());
	}

	@Test
	public void refresh() {
		launch();
		select(3);
		// The two requests are the webcam shown at launch and position 3. Refresh must fetch
		// /leysin/4.jpg again as a third request instead of reusing the saved file.
		assertEquals(2, requests.size());
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		idle();
		assertEquals("/leysin/4.jpg", requests.get(2));
		assertEquals(View.VISIBLE, webcamView().getVisibility());
	}

	@Test
	public void optionsMenu() {
		LeysinWebcams activity = launch();
		Menu menu = new RoboMenu(activity);
		// The menu is filled by calling onCreateOptionsMenu on a RoboMenu directly, so item
		// visibility can be read without a real action bar.
		activity.onCreateOptionsMenu(menu);
		// In portrait the webcams item is hidden. After the landscape relaunch below, both the
		// webcams and groups items show, and groups opens the same group dialog as the button.
		assertFalse(menu.findItem(R.id.menu_webcams).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		assertEquals(context.getString(R.string.menu_options), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menu_preferences);
		assertEquals(WebcamPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The activity is torn down before the +land qualifier is added, so the next launch()
		// builds a landscape one.
		controller.pause().stop().destroy();
		RuntimeEnvironment.setQualifiers("+land");
		menu = new RoboMenu(activity);
		launch().onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_webcams).isVisible());
		assertTrue(menu.findItem(R.id.menu_groups).isVisible());
		shadowOf(controller.get()).clickMenuItem(R.id.menu_groups);
		assertEquals(context.getString(R.string.menu_group), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Stands for the media store, which is asked to scan each saved file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The list is static so tests can read what the provider instance built by Robolectric
		 * recorded. A copy-on-write list lets awaitScan read it while a scan request from another
		 * thread adds to it.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();
		/**
		 * Each scan request arrives as a call whose arg is the file's absolute path, which is what
		 * awaitScan looks for. The other operations return empty results.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return null; }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, for the scan request to arrive, and fails
	 * if it still has not come.
	 */
	private static void awaitScan(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !MediaStoreProvider.scanned.contains(file.getAbsolutePath()); i++) {
			Thread.sleep(50);
		}
		assertTrue(MediaStoreProvider.scanned.contains(file.getAbsolutePath()));
	}

	@Test
	public void saveImage() throws Exception {
		// Registering the provider under the authority "media" lets the save's scan request reach
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		select(2);
		contextMenu(R.string.menu_save);
		assertEquals(context.getString(R.string.menu_save_success), toast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "LeysinWebcams").listFiles();
		assertEquals(1, saved.length);
		// Saved names carry group 0 and position 2, then the year, month, day, hour, minute and
		// second as the pattern spells out.
		assertTrue(saved[0].getName(), saved[0].getName().matches("webcam0_2_\\d{4}_\\d\\d_\\d\\d_\\d\\dh\\d\\dm\\d\\d\\.jpg"));
		assertArrayEquals(IMAGE, Files.readAllBytes(saved[0].toPath()));
		awaitScan(saved[0]);
		// Nothing is saved while the view is hidden.
		webcamView().setVisibility(View.INVISIBLE);
		// With the view hidden, the save must report menu_save_failure instead of writing another
		// file.
		contextMenu(R.string.menu_save);
		assertEquals(context.getString(R.string.menu_save_failure), toast());
	}

	@Test
	public void wallpaper() {
		launch();
		select(1);
		contextMenu(R.string.menu_wallpaper);
		assertEquals(context.getString(R.string.menu_wallpaper_success), toast());
		// The wallpaper is the webcam bitmap at its full 320 x 240 size, read back from the
		// shadow's system wallpaper slot.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(320, wallpaper.getWidth());
		assertEquals(240, wallpaper.getHeight());
		webcamView().setVisibility(View.INVISIBLE);
		contextMenu(R.string.menu_wallpaper);
		assertEquals(context.getString(R.string.menu_wallpaper_failure), toast());
	}

	@Test
	public void defaultWebcam() {
		launch();
		// Group 2 and position 4 are stored as the strings "2" and "4". After a full teardown and
		// clearing requests, a new launch must open "Vaud Alps 5" with the list closed and make
		// that its first fetch.
		chooseGroup(2);
		select(4);
		contextMenu(R.string.menu_default);
		assertEquals(context.getString(R.string.menu_default_success), toast());
		assertEquals("2", prefs(context).getString("preference_default_webcam_group", null));
		assertEquals("4", prefs(context).getString("preference_default_webcam", null));
		controller.pause().stop().destroy();
		requests.clear();
		launch();
		assertEquals("Vaud Alps 5", spinner().getSelectedItem());
		assertFalse(spinner().isPopupShowing());
		assertEquals("/vaud-alps/5.jpg", requests.get(0));
	}

	@Test
	public void share() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		select(2);
		contextMenu(R.string.menu_share);
		// Sharing copies the image to the fixed path share/webcam.jpg under the app folder, and
		// that copy is also sent to the media scan.
		File shared = new File(Environment.getExternalStorageDirectory(), "LeysinWebcams/share/webcam.jpg");
		assertArrayEquals(IMAGE, Files.readAllBytes(shared.toPath()));
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the file URI of that copy and whose
		// subject names the webcam, with position 2 giving "Webcam Leysin 3".
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Webcam Leysin 3", send.getStringExtra(Intent.EXTRA_SUBJECT));
		awaitScan(shared);
		webcamView().setVisibility(View.INVISIBLE);
		contextMenu(R.string.menu_share);
		assertEquals(context.getString(R.string.menu_share_failure), toast());
		// A hidden view gives menu_share_failure and starts no activity at all.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	/**
	 * Idles after the click so the work posted by the click handler is done before the caller
	 * asserts.
	 */
	private void click(int id) {
		controller.get().findViewById(id).performClick();
		idle();
	}

	/**
	 * Fills the name and address fields of the custom webcam editor. Nothing is stored until the
	 * save button is clicked.
	 */
	private void type(String name, String address) {
		((EditText) controller.get().findViewById(R.id.EditWebcam_Name)).setText(name);
		((EditText) controller.get().findViewById(R.id.EditWebcam_Address)).setText(address);
	}

	/** Taps Test: the address is tried in the background, so its toast comes after the tap. */
	private String testAddress() {
		// Comparing against the count taken before the click proves that no toast was shown during
		// the click itself. The newest toast is returned only after idle().
		int shown = ShadowToast.shownToastCount();
		controller.get().findViewById(R.id.EditWebcam_TestButton).performClick();
		assertEquals(shown, ShadowToast.shownToastCount());
		idle();
		return toast();
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	@Test
	public void myWebcams() throws Exception {
		LeysinWebcams activity = launch();
		// Group 5 is the five custom slots, named "webcam 1" to "webcam 5" until renamed. An empty
		// slot opens the editor instead of the display view.
		chooseGroup(5);
		assertEquals(5, spinner().getCount());
		assertEquals("webcam 1", spinner().getSelectedItem());
		assertEquals(View.VISIBLE, activity.getEditWebcamView().getVisibility());
		assertEquals(View.INVISIBLE, activity.getDisplayWebcamView().getVisibility());
		type("Lake", base + "/lake.jpg");
		// The test button reports the image size in bytes on success, the content type when the
		// reply is not an image, the response code on an HTTP error, and a bare "Test failed." for
		// an empty address.
		assertEquals("Test successful: the image is " + IMAGE.length + " bytes.", testAddress());
		type("Lake", base + "/page.html");
		assertEquals("Test failed.\nContent type: text/html", testAddress());
		type("Lake", base + "/missing.jpg");
		assertEquals("Test failed.\nResponse code: 404", testAddress());
		type("Lake", "");
		assertEquals("Test failed.", testAddress());
		// Saving an empty address is refused with edit_webcam_invalid_url and stores nothing, as
		// the missing key "name0" in the "custoPrefs" preferences shows.
		click(R.id.EditWebcam_SaveButton);
		assertEquals(context.getString(R.string.edit_webcam_invalid_url), toast());
		assertFalse(context.getSharedPreferences("custoPrefs", 0).contains("name0"));
		type("Lake", base + "/lake.jpg");
		// A valid save shows the new name in the spinner, fetches the image and switches to the
		// display view.
		click(R.id.EditWebcam_SaveButton);
		assertEquals(context.getString(R.string.edit_webcam_save_success), toast());
		assertEquals("Lake", spinner().getSelectedItem());
		assertEquals("/lake.jpg", requests.get(requests.size() - 1));
		assertEquals(View.VISIBLE, activity.getDisplayWebcamView().getVisibility());
		assertTrue(webcamView().isShown());
		select(1);
		assertEquals(View.VISIBLE, activity.getEditWebcamView().getVisibility());
		type("", "www.example.com/hill.jpg");
		click(R.id.EditWebcam_SaveButton);
		assertEquals("http://www.example.com/hill.jpg", context.getSharedPreferences("custoPrefs", 0).getString("url1", null));
		assertEquals("webcam 2", spinner().getSelectedItem());
		assertEquals("/hill.jpg", requests.get(requests.size() - 1));
		// The first loads saved thumbnails, which the list shows; a slot without one shows no_webcam.
		for (int slot = 0; slot < 3; slot++) {
			// Each drop-down row is built fresh from the adapter. Thumbnail bitmaps are checked at
			// 128 wide by 96 high.
			View row = spinner().getAdapter().getDropDownView(slot, null, spinner());
			ImageView thumbnail = (ImageView) row.findViewById(R.id.ImageView);
			if (slot < 2) {
				assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
				assertEquals(128, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
			} else {
				assertEquals(R.drawable.no_webcam, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
			}
		}
		select(0);
		// The edit item of the context menu reopens the editor filled with the stored name and
		// address. Saving again and then saving a thumbnail must both succeed.
		contextMenu(R.string.menu_edit);
		assertEquals(View.VISIBLE, activity.getEditWebcamView().getVisibility());
		assertEquals("Lake", text(R.id.EditWebcam_Name));
		assertEquals(base + "/lake.jpg", text(R.id.EditWebcam_Address));
		click(R.id.EditWebcam_SaveButton);
		contextMenu(R.string.menu_save_thumbnail);
		assertEquals(context.getString(R.string.menu_save_thumbnail_success), toast());
	}

	@Test
	public void help() throws Exception {
		// The empty language runs under the "en" qualifier and reads the help page at the asset
		// root, while "fr" and "de" read it from a folder of that name. Opening the asset proves
		// the file exists, since getLastLoadedUrl only shows the URL that was asked for.
		for (String language : new String[] {"", "fr", "de"}) {
			RuntimeEnvironment.setQualifiers(language.length() > 0 ? language : "en");
			launch();
			chooseGroup(5);
			click(R.id.EditWebcam_HelpButton);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.edit_webcam_help_title), shadowOf(dialog).getTitle());
			String page = (language.length() > 0 ? language + "/" : "") + "edit_webcam_help.html";
			WebView help = (WebView) dialog.findViewById(R.id.EditWebcamHelp_Webview);
			assertEquals("file:///android_asset/" + page, shadowOf(help).getLastLoadedUrl());
			context.getAssets().open(page).close();
			// The activity is destroyed and controller cleared, so the next language starts with a
			// fresh launch under its new qualifier.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/**
	 * Clicking the preferences item only records the started intent under Robolectric. The screen
	 * is therefore built from that intent by hand and returned ready to use.
	 */
	private WebcamPreferenceActivity openPreferences() {
		shadowOf(controller.get()).clickMenuItem(R.id.menu_preferences);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		WebcamPreferenceActivity screen = Robolectric.buildActivity(WebcamPreferenceActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	/**
	 * preference is a list position on the preferences screen and entry is an item in the dialog
	 * it opens. idle() after each click lets the dialog appear and then lets the change be
	 * handled.
	 */
	private static void choose(PreferenceActivity screen, int preference, int entry) {
		screen.getListView().performItemClick(null, preference, preference);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	@Test
	public void preferences() {
		launch();
		WebcamPreferenceActivity screen = openPreferences();
		ListPreference group = (ListPreference) screen.findPreference("preference_default_webcam_group");
		ListPreference webcam = (ListPreference) screen.findPreference("preference_default_webcam");
		assertArrayEquals(context.getResources().getStringArray(R.array.webcamsGroupPrefs), group.getEntries());
		// The group entry values skip "4", so the group that opens the other app cannot be chosen
		// as a default. Positions 0 to 4 map to groups 0, 1, 2, 3 and 5.
		assertArrayEquals(new String[] {"0", "1", "2", "3", "5"}, group.getEntryValues());
		assertArrayEquals(context.getResources().getStringArray(R.array.webcamsLeysin), webcam.getEntries());
		// Picking entry 3, value "3", stores group 3 and reloads the webcam list with its 13
		// webcams, the last of which has value "12".
		choose(screen, 1, 3);
		assertEquals("3", prefs(context).getString("preference_default_webcam_group", null));
		assertArrayEquals(context.getResources().getStringArray(R.array.webcamsSwitzerland), webcam.getEntries());
		assertEquals("12", webcam.getEntryValues()[12]);
		choose(screen, 2, 5);
		assertEquals("5", prefs(context).getString("preference_default_webcam", null));
		// Entry 4 has value "5", the custom group. The webcam list then shows the custom names,
		// and its earlier value "5" is cleared to null.
		choose(screen, 1, 4);
		assertEquals("5", prefs(context).getString("preference_default_webcam_group", null));
		assertEquals("webcam 5", webcam.getEntries()[4]);
		assertNull(webcam.getValue());
		// Position 0 is the full-screen check box and position 4 the statistics one. A click turns
		// the first from off to on and the second from on to off.
		screen.getListView().performItemClick(null, 0, 0);
		assertTrue(prefs(context).getBoolean("preference_fullscreen", false));
		screen.getListView().performItemClick(null, 4, 4);
		assertFalse(prefs(context).getBoolean("preference_statistics", true));
	}

	/**
	 * Sends one touch event at (10, 10) with the given action, then idles so that reactions posted
	 * by the touch listener run.
	 */
	private void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		idle();
	}

	@Test
	public void fullScreen() {
		prefs(context).edit().putBoolean("preference_fullscreen", true).commit();
		LeysinWebcams activity = launch();
		// With full screen stored before launch, the window gets FLAG_FULLSCREEN and the action
		// bar starts hidden.
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertFalse(activity.getActionBar().isShowing());
		// A touch shows the action bar. After release it is still shown 2.5 s of looper time
		// later, and it is gone after the following idle().
		touch(webcamView(), MotionEvent.ACTION_DOWN);
		assertTrue(activity.getActionBar().isShowing());
		touch(webcamView(), MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(activity.getActionBar().isShowing());
		idle();
		assertFalse(activity.getActionBar().isShowing());
		// A touch on the surrounding layout shows the bar as well, not only a touch on the webcam
		// view.
		touch(activity.findViewById(R.id.WebcamLayout), MotionEvent.ACTION_DOWN);
		assertTrue(activity.getActionBar().isShowing());
		// Turning the preference off recreates the screen out of full screen.
		togglePreference(activity, 0);
		idle();
		// assertNotSame proves the activity object was replaced rather than changed in place.
		assertNotSame(activity, controller.get());
		assertFalse(shadowOf(controller.get().getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertTrue(controller.get().getActionBar().isShowing());
	}

	@Test
	public void about() {
		LeysinWebcams activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.app_name), shadowOf(dialog).getTitle());
		// The about dialog shows the stored version "1.0" as "Version 1.0". Its links text is
		// clickable through LinkMovementMethod and holds exactly one URL, as does the contact
		// text.
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
		assertEquals(context.getString(R.string.about_copyright), ((TextView) dialog.findViewById(R.id.about_copyright)).getText().toString());
		TextView links = (TextView) dialog.findViewById(R.id.about_links);
		assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(1, links.getUrls().length);
		assertEquals(1, ((TextView) dialog.findViewById(R.id.about_contact)).getUrls().length);
	}

	@Test
	public void rating() {
		// With four days stored and no last day, this launch counts as a new fifth day and posts
		// the notification. RulesTest covers the days that do not.
		prefs(context).edit().putInt("days_used", 4).commit();
		launch();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.notif_text), notification.tickerText.toString());
		// The notification's PendingIntent opens RatingActivity, and the same intent builds three
		// screens, one for each button.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());
		RatingActivity later = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
		// "Later" only finishes and keeps ask_for_rating true. "Rate" opens the market page of
		// this package, and "already rated" just finishes; both set the flag to false. The flag is
		// reset to true in between so the last button is checked from a fresh state.
		later.findViewById(R.id.RateLaterButton).performClick();
		assertTrue(later.isFinishing());
		assertTrue(prefs(context).getBoolean("ask_for_rating", true));
		RatingActivity rate = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
		rate.findViewById(R.id.RateButton).performClick();
		assertEquals(Uri.parse("market://details?id=com.syveria.android.webcams"), shadowOf(rate).getNextStartedActivity().getData());
		assertFalse(prefs(context).getBoolean("ask_for_rating", true));
		assertTrue(rate.isFinishing());
		prefs(context).edit().putBoolean("ask_for_rating", true).commit();
		RatingActivity rated = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
		rated.findViewById(R.id.AlreadyRatedButton).performClick();
		assertFalse(prefs(context).getBoolean("ask_for_rating", true));
		assertTrue(rated.isFinishing());
	}

	/**
	 * Back is sent as a key-down and key-up pair. The quit question dialog must appear, and it is
	 * returned for the caller to answer.
	 */
	private AlertDialog pressBack() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.quit_question), shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void quit() {
		LeysinWebcams activity = launch();
		// The negative button keeps the activity running and the positive one finishes it.
		pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Rebuilds the activity through the controller the way a configuration change would, then
	 * idles so restored state and any loads settle.
	 */
	private void recreate() {
		controller.recreate();
		webcamView();
		idle();
	}

	@Test
	public void rotation() {
		launch();
		chooseGroup(2);
		select(3);
		// The request count is taken before rotation, because the rebuilt activity must show the
		// same URL and scaled page without fetching again.
		int downloads = requests.size();
		recreate();
		assertEquals("Vaud Alps 4", spinner().getSelectedItem());
		assertEquals("http://webcams.example.com/vaud-alps/4.jpg", webcamView().getCurrentUrl());
		assertEquals(downloads, requests.size());
		assertTrue(shownHtml().contains("initial-scale="));
		chooseGroup(5);
		select(2);
		// Unsaved editor text for custom slot 2 must survive recreation, along with the selection
		// "webcam 3" and the visible editor.
		type("Lake", "http://lake");
		recreate();
		assertEquals("webcam 3", spinner().getSelectedItem());
		assertEquals(View.VISIBLE, controller.get().getEditWebcamView().getVisibility());
		assertEquals("Lake", text(R.id.EditWebcam_Name));
		assertEquals("http://lake", text(R.id.EditWebcam_Address));
	}

	@Test
	public void statistics() {
		LeysinWebcams activity = launch();
		select(2);
		// A selection logs a page view for /main and an event labelled webcam_0_2 for group 0,
		// position 2.
		assertTrue(hits().contains("UA-00000000-0 pageview /main"));
		assertTrue(hits().contains("UA-00000000-0 event webcam/select/webcam_0_2/0"));
		// Turned off in the preferences, they stop at once, the pending hits and the opt-out sent last.
		ShadowLog.clear();
		togglePreference(activity, 4);
		select(3);
		// With statistics turned off, the later select(3) adds no hit. The log holds only the
		// preferences page view and the opt-out event, in that order.
		assertEquals(List.of("UA-00000000-0 pageview /preferences", "UA-00000000-0 event preferences/statistics/false/0"), hits());
		// Turned on again, they go on in the same session of the app.
		ShadowLog.clear();
		togglePreference(activity, 4);
		select(1);
		assertTrue(hits().contains("UA-00000000-0 event webcam/select/webcam_0_1/0"));
		// With statistics stored as off before a launch, nothing at all is logged under the
		// tracker tag, not even for the about dialog.
		controller.pause().stop().destroy();
		prefs(context).edit().putBoolean("preference_statistics", false).commit();
		ShadowLog.clear();
		launch();
		select(3);
		shadowOf(controller.get()).clickMenuItem(R.id.menu_about);
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").isEmpty());
	}

	/** Ticks the check box at this position of the preferences screen and returns to the activity. */
	private void togglePreference(LeysinWebcams activity, int position) {
		// The preferences screen was started for a result, so the main activity only sees the
		// change once receiveResult hands it RESULT_OK.
		openPreferences().getListView().performItemClick(null, position, position);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	/**
	 * Collects the messages of the tracker's log lines in order. Callers clear ShadowLog first so
	 * they see only the hits of one step.
	 */
	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			hits.add(hit.msg);
		}
		return hits;
	}
}
