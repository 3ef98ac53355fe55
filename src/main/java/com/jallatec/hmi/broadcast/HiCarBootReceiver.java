/*
 * Logs each broadcast it receives and does no other work, whatever the action.
 */
package com.jallatec.hmi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HiCarBootReceiver extends BroadcastReceiver {

	private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
	private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "HiCarBootReceiver onReceive");
		// A null action is skipped.
		String action = intent.getAction();
		if (action != null) {
			// Boot completion is only logged; nothing is started here.
			action.equals(ACTION_BOOT);
		}
	}

}
