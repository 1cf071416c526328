/*
 * Announces incoming text messages by voice when SMS announcements are enabled. Each broadcast
 * re-reads the preferences, decodes every PDU in the intent, and resolves the sender to a contact
 * name where possible. It then speaks through HelperCall's static engine, so it depends on a
 * HelperCall having been created and not yet stopped. With message reading on, the joined body is
 * queued after the sender announcement.
 */
package com.ralredor.truecallids;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.util.Locale;

public class SMSReceiver extends BroadcastReceiver {
	boolean smsNameStatus;
	boolean smsReadStatus;
	TextToSpeech tts;
	private SharedPreferences preferences;
	String displayName, messageBody;

	public void onReceive(Context context, Intent intent) {

		// Preferences are read on every broadcast, so toggling either setting takes effect with
		// the next message.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		smsNameStatus = getSMSStatus();
		smsReadStatus = getReadSMSStatus();

		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String str = "";
		if (smsNameStatus) {

			if (bundle != null) {

				// A long message arrives as several PDUs; each is decoded in order and its body
				// appended.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				// Starts with a space, so two PDUs with bodies Hel and lo give a body of space
				// plus Hello after the Message say prefix.
				messageBody = " ";
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					str += "SMS from " + msgs[i].getDisplayOriginatingAddress();
					displayName = msgs[i].getDisplayOriginatingAddress();
					// Falls back to the raw sender address when no contact matches; after the loop
					// the name reflects the last PDU.
					displayName = contactExists(context, displayName);
					if (displayName == null)
						displayName = msgs[i].getDisplayOriginatingAddress();
					str += ":";
					str += "Original Address :"
							+ msgs[i].getOriginatingAddress();
					str += "=";
					str += msgs[i].getMessageBody().toString();
					messageBody += msgs[i].getMessageBody().toString();
					str += "\n";

				}

				// The assembled str is used only for this log line.
				Log.e("SMSDetail", "hello sms from :" + str);
				// QUEUE_FLUSH cuts off any speech in progress, including a caller announcement,
				// before naming the sender.
				HelperCall.tts.speak("New Message Received From  " + displayName,
						TextToSpeech.QUEUE_FLUSH, null);

				if (smsReadStatus) {
					// QUEUE_ADD makes the body play after the sender announcement instead of
					// replacing it.
					HelperCall.tts.speak("Message say " + messageBody,
							TextToSpeech.QUEUE_ADD, null);
				}

			}

		}

	}

	private boolean getSMSStatus() {
		return preferences.getBoolean("sms_name_status", false);
	}

	private boolean getReadSMSStatus() {
		return preferences.getBoolean("read_sms_status", false);
	}

	/**
	 * Same phone lookup as in HelperCall: returns the first matching display name, or null when
	 * there is none.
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
