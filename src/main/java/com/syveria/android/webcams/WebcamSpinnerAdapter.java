/*
 * Supplies the rows of the webcam spinner for one group. The group index picks the names, either
 * from one of four string arrays or, for any other index, from the custom webcam helper. The
 * closed spinner shows just the name. Drop-down rows show the name beside a thumbnail of fixed
 * size, taken from a drawable resource or from the custom thumbnail, with a placeholder drawable
 * or an empty image as fallback.
 */
package com.syveria.android.webcams;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Adapter of the webcams spinner.
 */
public class WebcamSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * The resource name of the "no webcam" drawable image.
	 */
	private static final String NO_WEBCAM_RES_NAME = "no_webcam";
	
    /** Leysin. */
    private static final int GROUP_SELECTION_LEYSIN = 0;
    
    /** Les Mosses. */
    private static final int GROUP_SELECTION_LES_MOSSES = 1;
    
    /** Vaud Alps. */
    private static final int GROUP_SELECTION_VD_ALPS = 2;
    
    /** Switzerland. */
    private static final int GROUP_SELECTION_SWITZERLAND = 3;
    
	/** The webcam group selection. */
	private final int groupSelection;
	
	/** The names of the webcams to display. */
	private final String[] webcamsNames;
	
    /** Max height of webcam images. */
    private final int maxHeight;
    
	/**
	 * Constructor.
	 * @param groupSelection The webcam group selection.
	 * @param resources The application resources.
	 */
	public WebcamSpinnerAdapter(int groupSelection, Resources resources) {
		this.groupSelection = groupSelection;
		if (groupSelection == GROUP_SELECTION_LEYSIN) {
	        webcamsNames = resources.getStringArray(R.array.webcamsLeysin);
		} else if (groupSelection == GROUP_SELECTION_LES_MOSSES) {
	        webcamsNames = resources.getStringArray(R.array.webcamsLesMosses);
		} else if (groupSelection == GROUP_SELECTION_VD_ALPS) {
	        webcamsNames = resources.getStringArray(R.array.webcamsVDAlps);
		} else if (groupSelection == GROUP_SELECTION_SWITZERLAND) {
	        webcamsNames = resources.getStringArray(R.array.webcamsSwitzerland);
		} else {
	        // Any index outside 0 to 3 falls back to the custom webcam names.
	        webcamsNames = CustomWebcamHelper.getCustomWebcamsNames();
		}
        // 64 density-independent pixels converted to pixels; for example a density of 1.5 gives
        // 96.
        maxHeight = (int)(64 * resources.getDisplayMetrics().density);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return webcamsNames.length;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		return webcamsNames[position];
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {
		// Positions double as ids, so ids follow the order of the names array.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new head view is inflated on every call, and convertView is not reused.
        TextView view = (TextView)layoutInflater.inflate(R.layout.webcam_spinner_head, null);
        view.setText(webcamsNames[position]);
        return view;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	// Drop-down rows are recycled, so every field below is set again for each position.
    	View view = convertView;
    	Context context = parent.getContext();
    	if (view == null) {
	        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = layoutInflater.inflate(R.layout.webcam_spinner_item, null);
    	}
        TextView textView = (TextView)view.findViewById(R.id.TextView);
        textView.setText(webcamsNames[position]);
        ImageView imageView = (ImageView)view.findViewById(R.id.ImageView);
        imageView.setMinimumHeight(maxHeight);
        imageView.setMaxHeight(maxHeight);
        // The width is about 4:3 to the height; for example a height of 96 gives (int) 127.68,
        // which is 127.
        imageView.setMinimumWidth((int)(1.33*maxHeight));
        imageView.setMaxWidth((int)(1.33*maxHeight));
        if(groupSelection != Constants.GROUP_SELECTION_CUSTOM) {
	        // The drawable name is built from group and position; for example group 2, position 5
	        // gives "webcam2_5".
	        String img = "webcam" + groupSelection + "_" + position;
	        int id = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
	        if (id != 0) {
	            imageView.setImageResource(id);
	        } else {
	            // getIdentifier returns 0 when no such drawable exists. Clearing the image stops a
	            // recycled row from keeping the previous thumbnail.
	            imageView.setImageBitmap(null);
	        }
        }else{
    	    Bitmap bmp = CustomWebcamHelper.getCustomWebcamThumbnail(position);
    	    if(bmp != null) {
    	    	imageView.setImageBitmap(bmp);
    	    }else{
    	    	// Custom webcams without a thumbnail fall back to the "no_webcam" drawable, or to
    	    	// an empty image if that resource is missing.
    	    	int id = context.getResources().getIdentifier(WebcamSpinnerAdapter.NO_WEBCAM_RES_NAME, "drawable", context.getPackageName());
    	        if (id != 0) {
    	            imageView.setImageResource(id);
    	        } else {
    	            imageView.setImageBitmap(null);
    	        }
    	    }
        }
        return view;
	}
}
