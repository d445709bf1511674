package com.syveria.android.webcams;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Client of {@link WebcamView}.
 */
public class WebcamViewClient extends WebViewClient {

    /** The progress bar. */
    private ProgressBar progressBar;
    
    /** The error text view. */
    private TextView errorText;
    
    /** The error status. */
    private boolean errorReceived = false;
    
    /**
     * Constructor.
     * @param progressBar the progress bar.
     * @param errorText The error text view.
     */
    public WebcamViewClient(ProgressBar progressBar, TextView errorText) {
    	this.progressBar = progressBar;
    	this.errorText = errorText;
    }
    
    /**
     * {@inheritDoc}.
     * Hides the progress bar and shows the view unless an error was received.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        progressBar.setVisibility(View.INVISIBLE);
        // An error suppresses showing the view for one finished load only; the flag is then
        // cleared so the next load shows it.
        if (!errorReceived) {
        	view.setVisibility(View.VISIBLE);
        } else {
        	errorReceived = false;
        }
    }
    
    /**
     * {@inheritDoc}.
     * Shows the progress bar.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
    	// A load started right after an error keeps the error text visible.
    	if (!errorReceived) {
    		errorText.setVisibility(View.INVISIBLE);
	    }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The flag set below is consumed by the next onPageFinished(), which then leaves the view
        // hidden.
        view.setVisibility(WebView.INVISIBLE);
        errorText.setText(R.string.connection_error);
        errorText.setVisibility(View.VISIBLE);
        errorReceived  = true;
    }

}
