/*
 * Robolectric tests of MainActivity's status toggle, settings button and status refresh on resume.
 * Tapping the status text flips it between OFF and ON, stores called_name_status, and starts or
 * stops DetectCallService. The tests read those service requests from the activity's shadow
 * instead of running the service.
 */
package com.ralredor.truecallids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void statusTapSwitchesTheServiceAndSettingsOpensNameTalkerId() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals("OFF", main.txtStatus.getText().toString());

		main.txtStatus.performClick();
		assertEquals("ON", main.txtStatus.getText().toString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
				.getBoolean("called_name_status", false));
		// getNextStartedService consumes the request it returns, so later checks see only newer
		// requests.
		assertEquals(DetectCallService.class.getName(), shadowOf(main)
				.getNextStartedService().getComponent().getClassName());

		main.txtStatus.performClick();
		assertEquals("OFF", main.txtStatus.getText().toString());
		assertEquals(DetectCallService.class.getName(), shadowOf(main)
				.getNextStoppedService().getComponent().getClassName());

		// The settings button is expected to open NameTalkerId as a new activity.
		main.btnSettings.performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(NameTalkerId.class.getName(), settings.getComponent()
				.getClassName());
	}

	@Test
	public void resumeShowsTheStoredStatus() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean("called_name_status", true).commit();
		// The preference is changed after setup, so the label reading ON shows it is reread on
		// resume, not only at creation.
		controller.pause().resume();
		assertEquals("ON", main.txtStatus.getText().toString());
	}
}
