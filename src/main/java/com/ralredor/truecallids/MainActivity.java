/*
 * Shows the on/off switch for caller-name announcements and a settings button. Tapping the status
 * toggles the stored called_name_status preference, updates the label and background, and starts
 * or stops DetectCallService to match. onResume re-reads the preference so the display follows
 * changes made while the activity was paused.
 */
package com.ralredor.truecallids;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MainActivity extends Activity {

	TextView txtStatus;
	TextView txtLogo;
	TextView txtInfo;

	Typeface typefaceBold;
	Typeface typefaceRegular;

	TextView btnSettings;

	SharedPreferences preferences;
	boolean callerNameStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Must run before setContentView, because window features cannot be requested once
		 // content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Holo Light is applied only on platforms newer than Honeycomb.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
		}

		setContentView(R.layout.activity_splash);
		typefaceBold = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue-Bold.ttf");
		typefaceRegular = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue.ttf");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		callerNameStatus = getCallerNameStatus();

		txtStatus = (TextView) findViewById(R.id.txtStatus);
		txtLogo = (TextView) findViewById(R.id.txtLogo);
		txtInfo = (TextView) findViewById(R.id.txtInfo);

		txtLogo.setTypeface(typefaceBold);
		txtInfo.setTypeface(typefaceBold);
		btnSettings = (TextView) findViewById(R.id.btnSettings);

		if (callerNameStatus) {
			txtStatus.setText("ON");
			txtStatus
					.setBackgroundResource(R.drawable.status_button_white_circle_on);
		} else {
			txtStatus.setText("OFF");
			txtStatus
					.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}

		txtStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						DetectCallService.class);
				// The preference is written before the service is stopped or started, so the saved
				// flag, the label and the service change together.
				if (callerNameStatus) {
					callerNameStatus = false;
					saveBoolean("called_name_status",
							callerNameStatus);
					txtStatus.setText("OFF");
					txtStatus
							.setBackgroundResource(R.drawable.status_button_white_circle_off);
					stopService(intent);
				} else {
					callerNameStatus = true;
					saveBoolean("called_name_status",
							callerNameStatus);
					txtStatus.setText("ON");
					txtStatus
							.setBackgroundResource(R.drawable.status_button_white_circle_on);
					startService(intent);
				}

			}
		});

		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the settings screen; the state shown here is refreshed in onResume on
				// return.
				Intent intent = new Intent(MainActivity.this, NameTalkerId.class);
				startActivity(intent);

			}
		});

	}

	private boolean getCallerNameStatus() {
		return preferences.getBoolean("called_name_status", false);
	}

	/**
	 * commit writes synchronously and returns only after the value is stored, unlike apply.
	 */
	private void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read because the flag can change while this activity is paused, and this field
		// decides what the next tap does.
		callerNameStatus = getCallerNameStatus();
		if (callerNameStatus) {
			txtStatus.setText("ON");
			txtStatus
					.setBackgroundResource(R.drawable.status_button_white_circle_on);
		} else {
			txtStatus.setText("OFF");
			txtStatus
					.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}

	}
}
