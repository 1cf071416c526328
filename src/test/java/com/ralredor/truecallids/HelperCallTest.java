/*
 * Robolectric tests of the announcer, driven through DetectCallService: ringing calls, voice
 * settings and incoming SMS. Each test seeds the default preferences and registers
 * ContactsProvider holding one contact, Ana Lopez at 555-1234. It then inspects the static
 * HelperCall.tts through its shadow to see what was spoken and with which parameters. Call
 * announcements happen off the test thread, so ring polls instead of asserting at once. Because
 * the engine is static, spoken text can carry over between tests.
 */
package com.ralredor.truecallids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;

import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelperCallTest {

	// GSM SMS-DELIVER from 5551234 saying "hi"
	static final String PDU = "00040781551532F400006221111200000002E834";
	// the same from 5559999, who is not in the contacts
	static final String UNKNOWN_PDU = "00040781559599F900006221111200000002E834";

	Application app;
	SharedPreferences preferences;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Without a registered provider, the contact lookup has no host to answer it.
		Robolectric.setupContentProvider(ContactsProvider.class,
				ContactsContract.AUTHORITY);
		ContentValues contact = new ContentValues();
		contact.put(PhoneLookup.DISPLAY_NAME, "Ana Lopez");
		contact.put(PhoneLookup.NUMBER, "555-1234");
		// The stored number contains a dash, but lookups of 5551234 still match because the
		// provider compares numbers with PhoneNumberUtils.compare.
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI,
				contact);
	}

	/**
	 * Returns every text the static engine has spoken so far, not only text from the current call.
	 */
	List<String> spoken() {
		return shadowOf(HelperCall.tts).getSpokenTextList();
	}

	void ring(String number, String expected) throws InterruptedException {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
				TelephonyManager.CALL_STATE_RINGING, number);
		// Polls up to 200 times at 10 ms, about two seconds, for the asynchronous announcement. If
		// the text never appears, the assert message lists what was spoken.
		for (int i = 0; i < 200 && !spoken().contains(expected); i++) {
			Thread.sleep(10);
		}
		assertTrue(spoken() + "", spoken().contains(expected));
	}

	@Test
	public void ringingCallerIsAnnouncedUntilAnswered() throws Exception {
		preferences.edit().putString("BeforeMessage", "Call from")
				.putString("AfterMessage", "now").commit();
		Robolectric.buildService(DetectCallService.class).create().get();

		ring("5551234", "Call from Ana Lopez now");
		// A number with no contact is announced as NO NUMBER, wrapped in the same before and after
		// messages.
		ring("5559999", "Call from NO NUMBER now");

		// Answering the call is expected to end the announcement by killing the process.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
				TelephonyManager.CALL_STATE_OFFHOOK);
		Thread.interrupted(); // HelperCall interrupts the thread it is called on
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storedVoiceSettingsSetRateAndPitch() {
		preferences.edit().putInt("voice_speed", 0).putInt("voice_pitch", 3)
				.commit();
		// Constructing HelperCall without start is enough to apply the stored settings; the
		// engine's mParams bundle, read by reflection, holds the rate and pitch it set.
		new HelperCall(app);
		Bundle params = ReflectionHelpers.getField(HelperCall.tts, "mParams");
		// In these expectations, speed position 0 gives rate 25 and pitch position 3 gives pitch
		// 150.
		assertEquals(25, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

		// With the preferences cleared, default position 2 applies, and both rate and pitch come
		// out at 100.
		preferences.edit().clear().commit();
		new HelperCall(app);
		params = ReflectionHelpers.getField(HelperCall.tts, "mParams");
		assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
	}

	/**
	 * Builds an SMS_RECEIVED broadcast whose pdus extra holds one byte array per hex part. It then
	 * idles the main looper so the receiver has run before the test asserts.
	 */
	void receiveSms(String... pdus) {
		Object[] parts = new Object[pdus.length];
		for (int i = 0; i < pdus.length; i++)
			parts[i] = HexFormat.of().parseHex(pdus[i]);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", parts);
		app.sendBroadcast(sms);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void smsSenderIsAnnouncedAndReadWhenSwitchedOn() {
		preferences.edit().putBoolean("sms_name_status", true)
				.putBoolean("read_sms_status", true).commit();
		Robolectric.buildService(DetectCallService.class).create().get();
		// The two identical parts are joined into a single body, which is why the spoken text is
		// hihi.
		receiveSms(PDU, PDU); // one message in two parts
		// The double space after From is part of the expected text.
		assertTrue(spoken().contains("New Message Received From  Ana Lopez"));
		assertTrue(spoken().contains("Message say  hihi"));
		// queued after the sender, not flushing it
		assertEquals(TextToSpeech.QUEUE_ADD,
				shadowOf(HelperCall.tts).getQueueMode());

		// A sender with no contact is announced by number instead of by name.
		receiveSms(UNKNOWN_PDU);
		assertTrue(spoken().contains("New Message Received From  5559999"));
	}

	@Test
	public void smsIsNotAnnouncedWhenSwitchedOff() {
		// With default preferences, both SMS switches are off.
		Robolectric.buildService(DetectCallService.class).create().get();
		receiveSms(PDU);
		// a ringing test's announcement thread may still speak here
		assertFalse(spoken().toString().contains("New Message"));
	}
}
