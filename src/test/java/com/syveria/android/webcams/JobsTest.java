package com.syveria.android.webcams;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syveria.android.webcams.activity.LeysinWebcams;
import com.syveria.android.webcams.activity.RatingActivity;
import com.syveria.android.webcams.activity.WebcamPreferenceActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class JobsTest extends WebcamsTestCase {

	@Test
	public void start() {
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
		assertTrue(spinner().isPopupShowing());
	}

	@Test
	public void watchAWebcam() throws Exception {
		LeysinWebcams activity = launch();
		select(2);
		assertShown("/leysin/3.jpg");
		select(5);
		assertShown("/leysin/6.jpg");
		// An address that fails shows the connection error.
		server.stop(0);
		select(1);
		TextView error = (TextView) activity.findViewById(R.id.TextView02);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(context.getString(R.string.connection_error), error.getText().toString());
		assertEquals(View.INVISIBLE, webcamView().getVisibility());
	}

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
		controller.get().findViewById(R.id.GroupButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		String[] groups = context.getResources().getStringArray(R.array.webcamsGroup);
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
		chooseGroup(3);
		assertEquals(13, spinner().getCount());
		assertEquals("Switzerland 1", spinner().getSelectedItem());
		assertTrue(spinner().isPopupShowing());
		assertEquals("/switzerland/1.jpg", requests.get(requests.size() - 1));
		chooseGroup(1);
		assertEquals("Les Mosses 1", spinner().getSelectedItem());
		assertEquals("/les-mosses/1.jpg", requests.get(requests.size() - 1));
		// World opens the other app, or its store page when it is not installed.
		chooseGroup(4);
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().startsWith("market://details?id=com.syveria.android.worldwebcams&"));
		ComponentName world = new ComponentName("com.syveria.android.worldwebcams", "com.syveria.android.worldwebcams.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(world);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(world, launcher);
		chooseGroup(4);
		assertEquals(world, shadowOf(controller.get()).getNextStartedActivity().getComponent());
		assertEquals("Les Mosses 1", spinner().getSelectedItem());
	}

	@Test
	public void refresh() {
		launch();
		select(3);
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
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_webcams).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		assertEquals(context.getString(R.string.menu_options), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menu_preferences);
		assertEquals(WebcamPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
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
		static final List<String> scanned = new CopyOnWriteArrayList<String>();
		@Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return null; }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void awaitScan(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !MediaStoreProvider.scanned.contains(file.getAbsolutePath()); i++) {
			Thread.sleep(50);
		}
		assertTrue(MediaStoreProvider.scanned.contains(file.getAbsolutePath()));
	}

	@Test
	public void saveImage() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		launch();
		select(2);
		contextMenu(R.string.menu_save);
		assertEquals(context.getString(R.string.menu_save_success), toast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "LeysinWebcams").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("webcam0_2_\\d{4}_\\d\\d_\\d\\d_\\d\\dh\\d\\dm\\d\\d\\.jpg"));
		assertArrayEquals(IMAGE, Files.readAllBytes(saved[0].toPath()));
		awaitScan(saved[0]);
		// Nothing is saved while the view is hidden.
		webcamView().setVisibility(View.INVISIBLE);
		contextMenu(R.string.menu_save);
		assertEquals(context.getString(R.string.menu_save_failure), toast());
	}

	@Test
	public void wallpaper() {
		launch();
		select(1);
		contextMenu(R.string.menu_wallpaper);
		assertEquals(context.getString(R.string.menu_wallpaper_success), toast());
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(320, wallpaper.getWidth());
		assertEquals(240, wallpaper.getHeight());
	}

	@Test
	public void defaultWebcam() {
		launch();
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
		File shared = new File(Environment.getExternalStorageDirectory(), "LeysinWebcams/share/webcam.jpg");
		assertArrayEquals(IMAGE, Files.readAllBytes(shared.toPath()));
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Webcam Leysin 3", send.getStringExtra(Intent.EXTRA_SUBJECT));
		awaitScan(shared);
	}
}
