/*
 * Builds the settings screen from XML and keeps the default-webcam list in step with the selected
 * webcam group. On creation the list is filled for the stored group without touching its saved
 * value, or it is disabled when no group has been stored yet. When the group changes, the listener
 * refills the list and clears the chosen webcam. Entry values are positions in the list, so a
 * stored webcam value is an index into the current group.
 */
package com.syveria.android.webcams.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import com.syveria.android.webcams.CustomWebcamHelper;
import com.syveria.android.webcams.R;

public class WebcamPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        ListPreference defaultWebcamGroupList = (ListPreference) findPreference("preference_default_webcam_group");
        defaultWebcamGroupList.setOnPreferenceChangeListener(new WebcamGroupChangeListener());
        // No stored group yet means the webcam list has no entries to show, so it stays disabled
        // until a group is picked.
        if (defaultWebcamGroupList.getValue() != null) {
        	setDefaultWebcamList(defaultWebcamGroupList.getValue(), false);
        } else {
        	ListPreference defaultWebcamList = (ListPreference) findPreference("preference_default_webcam");
			defaultWebcamList.setEnabled(false);
        }
	}

	/**
	 * Groups "0" to "3" map to fixed arrays and any other value to the custom webcam names. Entry
	 * values are indices as strings, so three entries give "0", "1", "2".
	 */
	private void setDefaultWebcamList(String groupValue, boolean resetValue) {
		ListPreference defaultWebcamList = (ListPreference) findPreference("preference_default_webcam");
		if ("0".equals(groupValue)) {
			defaultWebcamList.setEntries(R.array.webcamsLeysin);
		} else if ("1".equals(groupValue)) {
			defaultWebcamList.setEntries(R.array.webcamsLesMosses);
		} else if ("2".equals(groupValue)) {
			defaultWebcamList.setEntries(R.array.webcamsVDAlps);
		} else if ("3".equals(groupValue)) {
			defaultWebcamList.setEntries(R.array.webcamsSwitzerland);
		} else {
			defaultWebcamList.setEntries(CustomWebcamHelper.getCustomWebcamsNames());
		}
		int entriesSize = defaultWebcamList.getEntries().length;
		CharSequence[] entryValues = new CharSequence[entriesSize];
		for (int i = 0; i < entryValues.length; i++) {
	        entryValues[i] = String.valueOf(i);
		}
		defaultWebcamList.setEntryValues(entryValues);
		// Only on a group change: the old index would point into another group's list, so it is
		// cleared, and the list is enabled only when the new group has entries.
		if (resetValue) {
			defaultWebcamList.setValue(null);
			defaultWebcamList.setEnabled(entriesSize > 0);
		}
	}
    
    private class WebcamGroupChangeListener implements OnPreferenceChangeListener {
    	
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference defaultWebcamGroupList = (ListPreference) preference;
			// Picking the same group again keeps the current webcam; returning true lets the new
			// group value be stored.
			if (newValue.equals(defaultWebcamGroupList.getValue()) == false) {
				setDefaultWebcamList((String)newValue, true);
			}
			return true;
		}
    }
}
