/*
 * Runs HelperCall for the service's lifetime: onCreate builds and starts it, and onDestroy stops
 * it.
 */
package com.ralredor.truecallids;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DetectCallService extends Service {

	HelperCall helperCall;

	@Override
	public void onCreate() {
		super.onCreate();
		helperCall = new HelperCall(this);
		helperCall.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Brought back by the system after HelperCall kills the process
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// helperCall is set only in onCreate, so this relies on onCreate having run first.
		helperCall.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; callers control the service only with startService and
		// stopService.
		return null;
	}
}
