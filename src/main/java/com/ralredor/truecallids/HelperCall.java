/*
 * Announces incoming callers by voice. A phone-state listener looks up the ringing number in the
 * contacts and starts a background loop that speaks a configurable sentence every five seconds.
 * Once the call is answered or ends, the whole process is killed. The constructor reads saved
 * preferences and builds a static text-to-speech engine, which SMSReceiver also uses, tuned by the
 * stored speed and pitch. start must run before stop, because stop uses the telephony manager that
 * start obtains and unregisters the receivers that start registered.
 */
package com.ralredor.truecallids;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class HelperCall {

	private TelephonyManager tm;
	private Context ctx;
	private CallStateListener callStateListener;
	private OutgoingReceiver outgoingReceiver;
	private SharedPreferences preferences;
	boolean smsNameStatus;
	boolean smsReadStatus;
	private SMSReceiver smsReceiver;
	/**
	 * Static so SMSReceiver can speak through the same engine; it exists only after a HelperCall
	 * has been constructed, and stop shuts it down.
	 */
	public static TextToSpeech tts;
	String arr_speed[];
	String arr_pitch[];
	Thread myThread = null;

	private static float RATE_NORMAL = 1.0f;
	private static float RATE_SLOW = 0.5f;
	private static float RATE_VERY_SLOW = 0.25f;
	private static float RATE_FAST = 2.0f;
	private static float RATE_HIGH = 1.5f;
	private static float RATE_VERY_HIGH = 2.0f;

	private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Looks the number up through the contacts phone-lookup filter and returns the display name of
	 * the first matching row, or null when no contact matches; the finally block closes the cursor
	 * on every path.
	 */
	public String contactExists(Context context, String numerito) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(numerito));
		String[] mPhoneNumberProjection = { PhoneLookup._ID,
				PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };

		Cursor cur = context.getContentResolver().query(uri,
				mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {
				return cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	public HelperCall(Context ctx) {
		this.ctx = ctx;

		arr_speed = ctx.getResources().getStringArray(R.array.arr_speed);
		arr_pitch = ctx.getResources().getStringArray(R.array.arr_pitch);

		callStateListener = new CallStateListener();
		outgoingReceiver = new OutgoingReceiver();
		smsReceiver = new SMSReceiver();
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Captured once here, so start and stop register and unregister the SMS receiver under the
		// same setting even if the preference changes in between.
		smsNameStatus = getSMSStatus();
		smsReadStatus = getReadSMSStatus();

		tts = new TextToSpeech(ctx, new MyTTSListener());
		int selectedSpeed;
		// A missing preference yields -1, which falls back to entry 2 of the speed array; a stored
		// index must lie within the array or the lookup below throws.
		if (getVoiceSpeed() == -1) {
			selectedSpeed = 2;
		} else {
			selectedSpeed = getVoiceSpeed();
		}

		// The chosen label is matched against fixed English strings, e.g. Fast gives 2.0 and Very
		// Slow 0.25; a label that matches none leaves the engine's default rate.
		String speed = arr_speed[selectedSpeed];
		if (speed.equals("Very Slow")) {
			tts.setSpeechRate(RATE_VERY_SLOW);
		} else if (speed.equals("Slow")) {
			tts.setSpeechRate(RATE_SLOW);
		} else if (speed.equals("Normal")) {
			tts.setSpeechRate(RATE_NORMAL);
		} else if (speed.equals("Fast")) {
			tts.setSpeechRate(RATE_FAST);
		}

		int selectedPitch;
		if (getVoicePitch() == -1) {
			selectedPitch = 2;
		} else {
			selectedPitch = getVoicePitch();
		}
		// Pitch reuses the rate constants: Very Slow 0.25, Slow 0.5, Normal 1.0, High 1.5, Very
		// High 2.0; unmatched labels keep the default pitch.
		String pitch = arr_pitch[selectedPitch];
		if (pitch.equals("Very Slow")) {
			tts.setPitch(RATE_VERY_SLOW);
		} else if (pitch.equals("Slow")) {
			tts.setPitch(RATE_SLOW);
		} else if (pitch.equals("Normal")) {
			tts.setPitch(RATE_NORMAL);
		} else if (pitch.equals("High")) {
			tts.setPitch(RATE_HIGH);
		} else if (pitch.equals("Very High")) {
			tts.setPitch(RATE_VERY_HIGH);
		}

	}

	private boolean getCallerNameStatus() {
		return preferences.getBoolean("called_name_status", false);
	}

	private boolean getSMSStatus() {
		return preferences.getBoolean("sms_name_status", false);
	}

	private boolean getReadSMSStatus() {
		return preferences.getBoolean("read_sms_status", false);
	}

	private String getAfterMessage() {
		return preferences.getString("AfterMessage", "");
	}

	private String getBeforeMessage() {
		return preferences.getString("BeforeMessage", "");
	}

	private int getVoiceSpeed() {
		return preferences.getInt("voice_speed", -1);
	}

	private int getVoicePitch() {
		return preferences.getInt("voice_pitch", -1);
	}

	/**
	 * Registers the call-state listener and the outgoing-call receiver, and the SMS receiver only
	 * when SMS announcements were enabled at construction.
	 */
	public void start() {
		tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		ctx.registerReceiver(outgoingReceiver, intentFilter);

		if (smsNameStatus) {
			IntentFilter intentFilter1 = new IntentFilter(SMS_RECEIVED);
			ctx.registerReceiver(smsReceiver, intentFilter1);

		}

	}

	/**
	 * Undoes start, then stops any speech in progress and shuts down the shared engine.
	 */
	public void stop() {
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ctx.unregisterReceiver(outgoingReceiver);
		if (smsNameStatus) {
			ctx.unregisterReceiver(smsReceiver);

		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING: {
				// Null for a number with no contact; RepeatThread then speaks NO NUMBER in place
				// of a name.
				String name = contactExists(ctx, incomingNumber);
				// A new thread starts on each ringing event; the field keeps only the latest, and
				// a non-null value is what later triggers the process kill.
				myThread = new Thread(new RepeatThread(name));
				try {
					myThread.start();

				} catch (Exception e) {

				}
			}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// The repeating announcement is ended by killing the process
				if (myThread != null) {
					try {
						// This interrupts the listener's own thread, not myThread; the kill on the
						// next line is what ends the announcement.
						Thread.currentThread().interrupt();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Same shutdown as off-hook, so a missed or rejected call also ends the process
				// once an announcement has started.
				if (myThread != null) {
					try {
						Thread.currentThread().interrupt();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			}
		}
	}

	private class RepeatThread implements Runnable {

		private String contactName;

		public RepeatThread(String contactName) {

			this.contactName = contactName;
		}

		/**
		 * Repeats until its own thread is interrupted; the messages are re-read on each pass, so
		 * edited prefixes and suffixes apply on the next repetition.
		 */
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (contactName != null) {
					// With before set to Incoming and after set to calling, a contact named X
					// gives Incoming X calling; empty preferences leave only the name padded by
					// spaces.
					String finalText = getBeforeMessage() + " "
							+ contactName + " " + getAfterMessage();
					// QUEUE_FLUSH drops anything still queued or speaking, so an announcement
					// longer than five seconds is cut off by the next one.
					tts.speak(finalText, TextToSpeech.QUEUE_FLUSH, null);

				} else {
					String finalText = getBeforeMessage() + " NO NUMBER "
							+ getAfterMessage();
					tts.speak(finalText, TextToSpeech.QUEUE_FLUSH, null);
				}

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Registered in start and unregistered in stop, but its onReceive does nothing with the
	 * outgoing call.
	 */
	public class OutgoingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Runs once the engine is ready: it selects US English and only logs when that language is
	 * unavailable, leaving rate and pitch as the constructor set them.
	 */
	private class MyTTSListener implements TextToSpeech.OnInitListener {

		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {

				int result = tts.setLanguage(Locale.US);

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TextToSpeechActivity",
							"This language is not supported");
				}

			}

		}

	}

}
