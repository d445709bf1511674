package com.syveria.android.webcams;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.syveria.android.webcams.activity.LeysinWebcams;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does and serves webcam images from 127.0.0.1: paths holding "page"
 * answer text/html, paths holding "missing" answer 404, all others a 320x240 JPEG, with no length
 * for paths holding "chunked". The preset
 * groups' addresses reach the server through the JVM's HTTP proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebcamsTestCase {

	protected static final byte[] IMAGE = jpeg(320, 240);

	protected final Context context = RuntimeEnvironment.getApplication();
	protected final List<String> requests = new ArrayList<String>();
	protected HttpServer server;
	protected String base;
	protected ActivityController<LeysinWebcams> controller;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			boolean page = path.contains("page");
			byte[] body = page ? "<html></html>".getBytes() : IMAGE;
			exchange.getResponseHeaders().set("Content-Type", page ? "text/html" : "image/jpeg");
			exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, path.contains("chunked") ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Downloads run at once on the calling thread; their results still come through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the manifest's launcher activity and lets it settle. */
	protected LeysinWebcams launch() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(LeysinWebcams.class, launch).setup();
		webcamView();
		idle();
		return controller.get();
	}

	/**
	 * Robolectric's WebView has no renderer: the frame that a device's layout would give is set
	 * here, and pages load at once and successfully, as the local pages do on a device.
	 */
	protected WebcamView webcamView() {
		WebcamView view = (WebcamView) controller.get().findViewById(R.id.WebcamView);
		ReflectionHelpers.setField(View.class, view, "mRight", 640);
		ReflectionHelpers.setField(View.class, view, "mBottom", 480);
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		return view;
	}

	/** Runs what the main looper has due within the next 300 ms, a retried scaling, layouts and posted loads included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	protected static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected Spinner spinner() {
		return (Spinner) controller.get().findViewById(R.id.spinner);
	}

	protected void select(int position) {
		spinner().setSelection(position);
		idle();
	}

	/** Picks the group at this position in the group button's dialog. */
	protected void chooseGroup(int position) {
		controller.get().findViewById(R.id.GroupButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle();
	}

	/** Opens the webcam's context menu through the options menu and picks the item of this title. */
	protected void contextMenu(int title) {
		shadowOf(controller.get()).clickMenuItem(R.id.menu_options);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(context.getString(title))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String shownHtml() {
		return shadowOf(webcamView()).getLastLoadDataWithBaseURL().data;
	}

	protected static byte[] jpeg(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
