/*
 * Robolectric tests of the settings screen. Saving writes every field to the default preferences
 * and finishes the activity, and a newly built screen reads the values back. The running announcer
 * is restarted only when called_name_status is true. Each check goes through the view fields and
 * the activity's shadow instead of a live service.
 */
package com.ralredor.truecallids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameTalkerIdTest {

	@Test
	public void saveStoresTheSettingsAndReopeningShowsThem() {
		NameTalkerId settings = Robolectric.buildActivity(NameTalkerId.class)
				.setup().get();
		// With nothing stored, both spinners fall back to position 2, which displays as Normal.
		assertEquals("Normal", settings.spnSpeed.getSelectedItem());
		assertEquals("Normal", settings.spnPitch.getSelectedItem());

		settings.chkSmsName.setChecked(true);
		settings.chkReadSms.setChecked(true);
		settings.edtBefore.setText("Call from");
		settings.edtAfter.setText("now");
		settings.spnSpeed.setSelection(0);
		// Positions 0 and 4 are stored as bare indices and reappear below as Very Slow and Very
		// High.
		settings.spnPitch.setSelection(4);
		settings.btnSave.performClick();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(settings);
		assertTrue(preferences.getBoolean("sms_name_status", false));
		assertTrue(preferences.getBoolean("read_sms_status", false));
		assertEquals("Call from", preferences.getString("BeforeMessage", ""));
		assertEquals("now", preferences.getString("AfterMessage", ""));
		assertEquals(0, preferences.getInt("voice_speed", -1));
		assertEquals(4, preferences.getInt("voice_pitch", -1));
		assertTrue(settings.isFinishing());
		// the announcer is off: nothing to restart
		assertNull(shadowOf(settings).getNextStartedService());

		// A second activity built in the same test reads the preferences saved above, which shows
		// loading and saving use the same keys.
		NameTalkerId reopened = Robolectric.buildActivity(NameTalkerId.class)
				.setup().get();
		assertTrue(reopened.chkSmsName.isChecked());
		assertTrue(reopened.chkReadSms.isChecked());
		assertEquals("Call from", reopened.edtBefore.getText().toString());
		assertEquals("now", reopened.edtAfter.getText().toString());
		assertEquals("Very Slow", reopened.spnSpeed.getSelectedItem());
		assertEquals("Very High", reopened.spnPitch.getSelectedItem());
	}

	@Test
	public void saveRestartsTheRunningAnnouncer() {
		NameTalkerId settings = Robolectric.buildActivity(NameTalkerId.class)
				.setup().get();
		// The flag is set after the screen is built; this works because it is only read when Save
		// is clicked.
		PreferenceManager.getDefaultSharedPreferences(settings).edit()
				.putBoolean("called_name_status", true).commit();
		settings.btnSave.performClick();
		// The stop request is checked before the start request, matching the order in which the
		// screen sends them.
		assertEquals(DetectCallService.class.getName(), shadowOf(settings)
				.getNextStoppedService().getComponent().getClassName());
		assertEquals(DetectCallService.class.getName(), shadowOf(settings)
				.getNextStartedService().getComponent().getClassName());
	}
}
