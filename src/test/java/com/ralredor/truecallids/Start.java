/*
 * Runs launch under the Robolectric runner by handing this class to JUnitCore, so the Android
 * environment exists before MainActivity is built.
 */
package com.ralredor.truecallids;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Robolectric as the launcher would, and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void launch() {
		// Registers the contacts provider first, so any contact lookup the activity makes at
		// launch has a host.
		Robolectric.setupContentProvider(ContactsProvider.class,
				ContactsContract.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		System.out.println(main.txtLogo.getText());
		// The brackets show the exact status text, including whether it is empty.
		System.out.println("[" + main.txtStatus.getText() + "]");
		System.out.println(main.txtInfo.getText());
		System.out.println(main.btnSettings.getText());
	}
}
