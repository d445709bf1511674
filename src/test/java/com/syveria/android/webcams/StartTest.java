package com.syveria.android.webcams;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsGroup0WebcamsFromTheLauncherActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
		String[] names = new String[spinner.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) spinner.getItemAtPosition(i);
		}
		assertArrayEquals(context.getResources().getStringArray(R.array.webcamsLeysin), names);
	}
}
