/*
 * Stores up to five user-defined webcams as a name and a URL per slot in a private shared
 * preferences file, and keeps one JPEG thumbnail per slot in the app's files directory, named
 * "webcam" plus the slot index. Every method reaches storage through
 * LeysinWebcams.getCurrentActivity(), so a current activity must exist before any call. Reads fall
 * back to defaults for unsaved slots: an empty URL and a generated name. The thumbnail methods all
 * build the same file path from the slot index, so a thumbnail written by
 * saveCustomWebcamThumbnail is the one later checked, loaded or deleted.
 */
package com.syveria.android.webcams;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.syveria.android.webcams.activity.LeysinWebcams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper class for 'My Webcams'
 */
public class CustomWebcamHelper {

	/* 
	 * Preferences
	 */
	private static final String PREFS_NAME = "custoPrefs";
	/**
	 * Keys are these prefixes followed by the slot index, for example "name0" through "name4" and
	 * "url0" through "url4".
	 */
	private static final String NAME_PREF = "name";
	private static final String URL_PREF = "url";

	/* 
	 * Default webcam name
	 */
	private static final String DEFAULT_NAME = "webcam ";

	/* 
	 * Number of custom webcams   
	 */
	private static final int WEBCAMS_COUNT = 5;

	/*
	 * Thumbnails height 
	 */
	private static final int THUMBNAIL_HEIGHT = 96;

	/**
	 * Returns one entry per slot in slot order; a slot with no saved URL yields an empty string.
	 */
	public static String[] getCustomWebcamsURLs() {
		String[] URLs = new String[WEBCAMS_COUNT];

		SharedPreferences prefs = LeysinWebcams.getCurrentActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for ( int i = 0; i < URLs.length; i++ ) {
			URLs[i] = prefs.getString(URL_PREF + i, "");
		}

		return URLs;
	}

	public static String[] getCustomWebcamsNames() {
		String[] names = new String[WEBCAMS_COUNT];

		SharedPreferences prefs = LeysinWebcams.getCurrentActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for ( int i = 0; i < names.length; i++ ) {
			// The default name uses the one-based slot number: slot 0 gives "webcam 1", slot 4
			// gives "webcam 5".
			names[i] = prefs.getString(NAME_PREF + i, DEFAULT_NAME + (i + 1));
		}

		return names;
	}

	public static void saveCustomWebcam(int id, String name, String url) throws MalformedURLException {
		// Validation happens before the editor is opened, so an invalid URL throws without
		// changing any stored value.
		URL webcamURL = new URL(url);	// Throw MalformedURLException if url is invalid

		SharedPreferences prefs = LeysinWebcams.getCurrentActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// An empty name leaves the stored name untouched, so the slot keeps its previous or
		// default name.
		if ( name.length() > 0 ) {
			editor.putString(NAME_PREF + id, name);
		}
		if ( url.length() > 0 ) {
			editor.putString(URL_PREF + id, url);
		}

		// commit writes synchronously, so the new values are visible to the next read.
		editor.commit();
	}

	public static void fillCustomWebcamFields(int id, View editWebcamView) {
		SharedPreferences prefs = LeysinWebcams.getCurrentActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing name reads as empty here, so the field shows the "webcam N" hint instead of
		// filling in the default as text.
		String name = prefs.getString(NAME_PREF + id, "");
		String url = prefs.getString(URL_PREF + id, "");

		EditText editText = (EditText)editWebcamView.findViewById(R.id.EditWebcam_Name);
		editText.setHint(DEFAULT_NAME + (id + 1));
		editText.setText(name);
		editText = (EditText)editWebcamView.findViewById(R.id.EditWebcam_Address);
		editText.setText(url);
	}

	public static boolean customWebcamThumbnailExists(int id) {
		File filesDir = LeysinWebcams.getCurrentActivity().getFilesDir();
		String filename = filesDir.getAbsolutePath() + File.separator + "webcam" + id + ".jpg";

		File fileToUse = new File(filename);

		return fileToUse.exists();
	}

	/**
	 * Returns null when the file is absent or cannot be decoded; open and close errors are
	 * ignored.
	 */
	public static Bitmap getCustomWebcamThumbnail(int id) {
		Bitmap bitmap = null;

		File filesDir = LeysinWebcams.getCurrentActivity().getFilesDir();
		String filename = filesDir.getAbsolutePath() + File.separator + "webcam" + id + ".jpg";

		File fileToUse = new File(filename);
		if ( fileToUse.exists() ) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(filename);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
			} finally {
				try {
					if ( in != null ) {
						in.close();
					}
				} catch ( IOException ioE ) {
				}
			}
		}

		return bitmap;
	}

	public static void removeCustomWebcamThumbnail(int id) {
		File filesDir = LeysinWebcams.getCurrentActivity().getFilesDir();
		String filename = filesDir.getAbsolutePath() + File.separator + "webcam" + id + ".jpg";

		File fileToUse = new File(filename);
		// The result of delete is ignored, so removing a slot with no thumbnail is harmless.
		fileToUse.delete();
	}

	/**
	 * Scale down the image and save it as the thumbnail of a custom webcam
	 * @param id index of the custom webcam
	 * @param imgPath path of the source image
	 * @return true if the thumbnail was saved
	 */
	public static boolean saveCustomWebcamThumbnail(int id, String imgPath) {
		boolean saved = false;
		FileInputStream fin = null;
		FileOutputStream fout = null;

		File filesDir = LeysinWebcams.getCurrentActivity().getFilesDir();
		String filename = filesDir.getAbsolutePath() + File.separator + "webcam" + id + ".jpg";

		try{
			fin = new FileInputStream(imgPath);

			Bitmap imgBitmap = BitmapFactory.decodeStream(fin);
			if ( imgBitmap != null ) {
				// Scale the image (keep ratio)
				int width = imgBitmap.getWidth() * THUMBNAIL_HEIGHT / imgBitmap.getHeight();
				Bitmap thumbnail = Bitmap.createScaledBitmap(imgBitmap, width, THUMBNAIL_HEIGHT, false);

				fout = new FileOutputStream(filename);

				// saved is true only if the JPEG encoding at quality 100 succeeds; an undecodable
				// source leaves it false.
				saved = thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			}
		} catch ( Exception e ) {
			// Any failure is reported as an error event and the method returns false.
			Tracker.trackEventAndDispatch("error", "saveCustomWebcamThumbnail", e.getClass().getName(), 0);
		} finally {
			// Each stream is closed separately, so a failure closing one does not prevent closing
			// the other.
			if ( fout != null ) {
				try {
					fout.close();
				} catch ( IOException e ) {}
			}

			if ( fin != null ) {
				try {
					fin.close();
				} catch ( IOException e ) {}
			}
		}

		return saved;
	}
}
