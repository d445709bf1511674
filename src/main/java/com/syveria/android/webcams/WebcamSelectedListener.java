package com.syveria.android.webcams;

import android.view.View;
import android.widget.AdapterView;

import com.syveria.android.webcams.activity.LeysinWebcams;

/**
 * The listener for webcams selection.
 */
public class WebcamSelectedListener implements AdapterView.OnItemSelectedListener {

    /** Webcam view. */
    private WebcamView webcamView = null;

    /** URLs list. */
    private String[] urls;

    /** Index of the current webcams group. */
    private int webcamsGroup;

    /**
     * Constructor for the selected listener.
     * @param webcamView Webcam view.
     * @param urls URLs list.
     * @param webcamsGroup Index of the current webcams group.
     */
    public WebcamSelectedListener(WebcamView webcamView, String[] urls, int webcamsGroup) {
        this.webcamView = webcamView;
        this.urls = urls;
        this.webcamsGroup = webcamsGroup;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String currentUrl = webcamView.getCurrentUrl();
        // A selection is handled when nothing is shown yet or the position has an entry in urls;
        // once something is shown, positions past the array are ignored.
        if ((currentUrl == null) ||
                (urls != null && position < urls.length)) {
            String url = null;
            if (urls != null && position < urls.length) {
                url = urls[position];
            }
            LeysinWebcams leysinWebcams = LeysinWebcams.getCurrentActivity();
            // A missing or empty URL marks an editable custom webcam: any download is stopped and
            // the edit form is filled for this position.
            if (url != null && url.length() > 0) {
                leysinWebcams.getDisplayWebcamView().setVisibility(View.VISIBLE);
                leysinWebcams.getEditWebcamView().setVisibility(View.INVISIBLE);
            } else {
                webcamView.cancelCurrentLoading();
                View editWebcamView = leysinWebcams.getEditWebcamView();
                editWebcamView.setVisibility(View.VISIBLE);
                leysinWebcams.getDisplayWebcamView().setVisibility(View.INVISIBLE);
                // The form keeps what was typed in it while it shows the same position, as when
                // the activity is recreated.
                if (!Integer.valueOf(position).equals(editWebcamView.getTag())) {
                    CustomWebcamHelper.fillCustomWebcamFields(position, editWebcamView);
                    editWebcamView.setTag(position);
                }
            }
            // Also called with a null URL, so the shared image file is emptied and the error state
            // replaces the previous image.
            webcamView.loadUrlAndSaveToFile(url);
            Tracker.trackEventAndDispatch("webcam", "select", "webcam_"+webcamsGroup+"_"+position, 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
