/*
 * Downloads one webcam image in the background and saves it to a local file, driving the current
 * activity's window progress bar as bytes arrive. execute() takes the URL first and the target
 * file path second; on success the task yields the file's URI, otherwise null. onPostExecute
 * always hands that result to the webcam view, then finishes the progress bar and notifies the
 * activity when the file holds bytes or nothing was loaded.
 */
package com.syveria.android.webcams;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Window;

import com.syveria.android.webcams.activity.LeysinWebcams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The background task to load a webcam's image.
 */
public class WebcamLoader extends AsyncTask<String, Integer, String> {

    /** The webcam view. */
    private WebcamView webcamView;

    /**
     * Constructor.
     * @param webcamView The webcam view.
     */
    public WebcamLoader(WebcamView webcamView) {
        this.webcamView = webcamView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = LeysinWebcams.getCurrentActivity();
        activity.setProgressBarVisibility(true);
        activity.setProgress(Window.PROGRESS_START);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        InputStream in = null;
        FileOutputStream fout = null;
        // Read before the try so the catch block can put the URL in the tracked event.
        String urlString = params[0];
        try {
            String fileName = params[1];
            File file = new File(fileName);
            // Opening the stream empties the file first, so an empty URL, a non-image reply or a
            // failure leaves a zero-length file behind.
            fout = new FileOutputStream(file);
            if (urlString != null && urlString.length() > 0) {
                URL url = new URL(urlString);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(10000);
                conn.connect();
                String mime = conn.getContentType();
                // Only replies whose content type starts with "image" are saved; anything else
                // leaves the result null.
                if (mime != null && mime.startsWith("image")) {
                    in = conn.getInputStream();
                    int contentLength = conn.getContentLength();
                    // A missing length (-1) or zero is replaced by 200000 so it can serve as the
                    // divisor below.
                    if (contentLength < 1) {
                        contentLength = 200000;
                    }
                    byte[] bytes = new byte[8192];
                    int parsed = 0;
                    int i;
                    while ((i = in.read(bytes)) > 0) {
                        // Cancellation is checked once per 8192-byte chunk; on break the partial
                        // file is kept and its URI still becomes the result.
                        if (!isCancelled()) {
                            fout.write(bytes, 0, i);
                            parsed += i;
                            // Progress is in hundredths of a percent, 0 to 10000, as set on
                            // completion; e.g. 50000 of 200000 bytes gives 2500. The long product
                            // keeps parsed * PROGRESS_END from overflowing int.
                            int progress = (int) ((long) parsed * Window.PROGRESS_END / contentLength);
                            publishProgress(progress);
                        } else {
                            break;
                        }
                    }
                    result = file.toURI().toString();
                }
            }
        } catch (Throwable e) {
            // Any failure, timeouts included, is only reported with its class name, and the result
            // stays null.
            Tracker.trackEventAndDispatch("error", "WebcamLoader_"+urlString,
                    e.getClass().getName(), 0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        LeysinWebcams.getCurrentActivity().setProgress(values[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(String result) {
        // With a null result the view still tries the saved file, and reports an error through its
        // client if nothing decodes.
        webcamView.loadUrlWithAutoScale(result);
        if (webcamView.isImage() || result == null) {
            LeysinWebcams leysinWebcams = LeysinWebcams.getCurrentActivity();
            if (leysinWebcams != null) {
                leysinWebcams.setProgress(Window.PROGRESS_END);
                leysinWebcams.doPostWebcamLoaded();
            }
        }
    }
}
