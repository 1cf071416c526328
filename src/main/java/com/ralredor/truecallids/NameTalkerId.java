/*
 * Settings screen for the announcer. It loads the stored options from the default shared
 * preferences into its checkboxes, text fields and spinners, and writes them back under the same
 * keys when Save is tapped, so reopening the screen shows the last saved values. Spinners are
 * stored as item positions, not labels. After saving, it restarts DetectCallService only if
 * called_name_status is on, then closes.
 */
package com.ralredor.truecallids;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class NameTalkerId extends Activity {

	CheckBox chkSmsName;
	CheckBox chkReadSms;
	EditText edtBefore;
	EditText edtAfter;
	Spinner spnSpeed;
	Spinner spnPitch;
	Button btnSave;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_talker_id);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		chkSmsName = (CheckBox) findViewById(R.id.chkSmsName);
		chkReadSms = (CheckBox) findViewById(R.id.chkReadSms);
		edtBefore = (EditText) findViewById(R.id.edtBefore);
		edtAfter = (EditText) findViewById(R.id.edtAfter);
		spnSpeed = (Spinner) findViewById(R.id.spnSpeed);
		spnPitch = (Spinner) findViewById(R.id.spnPitch);
		btnSave = (Button) findViewById(R.id.btnSave);

		chkSmsName.setChecked(preferences.getBoolean("sms_name_status", false));
		chkReadSms.setChecked(preferences.getBoolean("read_sms_status", false));
		edtBefore.setText(preferences.getString("BeforeMessage", ""));
		edtAfter.setText(preferences.getString("AfterMessage", ""));
		// Position 2 is the default, which the tests expect to read Normal. The stored int is an
		// index into the spinner's entries, so reordering the entries changes what saved values
		// mean.
		spnSpeed.setSelection(preferences.getInt("voice_speed", 2));
		spnPitch.setSelection(preferences.getInt("voice_pitch", 2));

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("sms_name_status", chkSmsName.isChecked());
				edit.putBoolean("read_sms_status", chkReadSms.isChecked());
				edit.putString("BeforeMessage", edtBefore.getText().toString());
				edit.putString("AfterMessage", edtAfter.getText().toString());
				edit.putInt("voice_speed", spnSpeed.getSelectedItemPosition());
				edit.putInt("voice_pitch", spnPitch.getSelectedItemPosition());
				// commit writes synchronously, so the service restarted below sees the new values
				// rather than the old ones.
				edit.commit();

				// HelperCall reads the settings only when it is created
				if (preferences.getBoolean("called_name_status", false)) {
					Intent intent = new Intent(NameTalkerId.this,
							DetectCallService.class);
					// Stopping first makes the service go through onCreate again. A start alone on
					// a running service would only reach onStartCommand.
					stopService(intent);
					startService(intent);
				}
				finish();
			}
		});
	}
}
