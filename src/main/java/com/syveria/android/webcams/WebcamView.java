package com.syveria.android.webcams;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link WebView} able to load also real large image.
 */
public class WebcamView extends WebView {

	/** Background task to load a webcam's image. */
	private WebcamLoader webcamLoader = null;
	
    /** The view client. */
    private WebViewClient webViewClient = null;

    /** The current URL. */
    private String currentUrl = null;
	
    /** The external listener. */
    private View.OnTouchListener onTouchListener = null;

    /**
	 * {@inheritDoc}.
	 * @param context Android context.
	 */
	public WebcamView(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}.
     * @param context Android context.
     * @param attrs XML attributes set (from layout file).
	 */
	public WebcamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}.
     * @param context Android context.
     * @param attrs XML attributes set (from layout file).
     * @param defStyle Default style.
	 */
	public WebcamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Either asks for loading the given URL or loads it from the image file.
     * @param url URL to load or <code>null</code> if the web cam has no image.
     */
    public void loadUrlAndSaveToFile(String url) {
		// The saved file is reused only when the same URL has finished loading and left a
		// non-empty file; anything else downloads again.
		if (url != null && url.equals(currentUrl) && isLoaded()
				&& isImage()) {
			// same URL already downloaded: show it from the file
			File file = new File(this.getImageFileName());
			String fileUrl = file.toURI().toString();
			loadUrlWithAutoScale(fileUrl);
		} else {
			if (webViewClient != null) {
				// The client is notified by hand because the download is not a WebView page load;
				// this shows the progress bar.
				webViewClient.onPageStarted(this, url, null);
			}
			// Only one loader may write the shared image file, so the running one is cancelled
			// before it is replaced.
			cancelCurrentLoading();
			webcamLoader = new WebcamLoader(this);
			webcamLoader.execute(url, getImageFileName());
			// Set after cancelling, because cancelCurrentLoading() resets currentUrl to null.
			currentUrl = url;
		}
    }

    /**
     * Loads the current URL again.
     */
    public void reloadAndSaveToFile() {
        if (isLoaded()) {
        	String url = currentUrl;
        	// Clearing the URL makes loadUrlAndSaveToFile() download again instead of reusing the
        	// file.
        	currentUrl = null;
			loadUrlAndSaveToFile(url);
        }
    }
    
    /**
     * Cancels the current URL loading. This method has no effect if no loading is running. 
     */
    public void cancelCurrentLoading() {
    	if (webcamLoader != null && webcamLoader.getStatus() != AsyncTask.Status.FINISHED) {
			webcamLoader.cancel(true);
			// Reset so a later request for the same URL downloads again instead of showing a
			// partial file.
			currentUrl = null;
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
    	super.setWebViewClient(client);
    	this.webViewClient = client;
    }
    
	/**
	 * Returns <code>true</code> only when no webcam's image is downloading.
	 * @return Whether no webcam's image is downloading.
	 */
    public boolean isLoaded() {
        return webcamLoader == null || webcamLoader.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Returns the full path file name where the webcam image is stored.
     * @return The full path file name where the webcam image is stored.
     */
    public String getImageFileName() {
        File dir = getContext().getFilesDir();
        // All webcams share this one file; each download overwrites the previous image.
        return dir.getAbsolutePath() + File.separator + "webcam.jpg";
    }

    /**
     * Returns whether the image file exists and is not empty.
     * @return Whether the image file exists and is not empty.
     */
    public boolean isImage() {
        File file = new File(this.getImageFileName());
        // File.length() is 0 for a missing file, so a missing file and an empty one both mean no
        // image.
        return file.length() > 0;
    }

    /**
     * Returns the current URL.
     * @return The current URL.
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Sets the current URL.
     * @param currentUrl The current URL.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    /**
     * Actually loads the given URL with the initial scale calculated to fit most of the webcam image.
     * @param url URL to load.
     */
    public void loadUrlWithAutoScale(final String url) {
        FileInputStream fin = null;
        Bitmap bitmap = null;
        try {
            fin = new FileInputStream(getImageFileName());
            // The bitmap is decoded only for its dimensions; the WebView loads the image itself
            // from the URL.
            bitmap = BitmapFactory.decodeStream(fin);
        } catch (FileNotFoundException e) {
            // that's ok, there's no image to show
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (bitmap != null) {
        	// Retried every 200 ms until the view has a height; the bitmap is freed because each
        	// retry decodes it again.
        	if (getHeight() == 0 ) {
        		// view not laid out yet: try again a bit later
        		bitmap.recycle();
        		this.postDelayed(new URLLoader(url), 200);
        	} else {
	            // The larger ratio fills the view in one direction. Past 1.5, if one side would
	            // shrink the scale stops at 1.5/minScale, e.g. h 4, w 0.8 gives 1.875; if both
	            // sides grow, the larger of the smaller ratio and 1.5 is used, e.g. h 4, w 2 gives
	            // 2.
	            float hScale = (float)(getHeight()-this.getHorizontalScrollbarHeight())/bitmap.getHeight();
	            float wScale = (float)(getWidth()-this.getVerticalScrollbarWidth())/bitmap.getWidth();
	            float scale = Math.max(hScale, wScale);
	            if (scale > 1.5f) {
	                float minScale = Math.min(hScale, wScale);
	            	if (minScale < 1.f && minScale > 0 ) {
	                    scale = Math.min(1.5f/minScale, scale);
	            	} else {
	            		scale = Math.max(minScale, 1.5f);
	            	}
	            }
				this.clearCache(true);
	            // Takes a percentage, e.g. 1.875 gives 187.
	            this.setInitialScale((int) (scale*100));
	            // Zooming is allowed from a tenth of the initial scale to six times it.
	            String htmlWithScaleAndMinMax = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi, initial-scale=" + scale + ", minimum-scale=" + (scale*0.1) + ", maximum-scale =" + (scale*6) + "\"/></head><body><img src=\"" + url + "\"/></body></html>";
	            this.loadDataWithBaseURL("fake://not/needed", htmlWithScaleAndMinMax, "text/html", "utf-8", null);
        	}
        } else if (url != null) {
            // With no decodable image file, the URL itself goes to the WebView.
            this.loadUrl(url);
        } else {
        	// Neither an image nor a URL: the error state goes straight to the client, which must
        	// have been set beforehand.
        	webViewClient.onReceivedError(this, 0, null, null);
        	webViewClient.onPageFinished(this, null);
        }
    }

    /**
     * Delayed loader of the URL.
     */
    private class URLLoader implements Runnable {
    	
    	/** The URL to load. */
    	private String url;
    	
    	/**
    	 * Constructor.
    	 * @param url The URL to load.
    	 */
    	public URLLoader(String url) {
    		this.url = url;
    	}
    	
		/**
		 * Runs the loading.
		 */
		@Override
		public void run() {
            loadUrlWithAutoScale(url);
		}
    	
    }
    
    /**
     * {@inheritDoc}.
     * Creates no context menu for the web view.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    	// does nothing, this just prevents having a context menu appear
    }
    
    /**
     * {@inheritDoc}.
     * Also notifies the touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (onTouchListener != null) {
    		onTouchListener.onTouch(this, event);
    	}
    	// The listener is told first and its result ignored; true is always returned, so every
    	// touch is consumed whatever the WebView returns.
    	super.onTouchEvent(event);
    	return true;
    }

	/**
	 * Setter of {@link #onTouchListener}, notified on every touch event.
	 * @param onTouchListener {@link #onTouchListener}.
	 */
	public void setMyOnTouchListener(View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}
	
}
