/*
 * Logs Bluetooth broadcasts and does nothing else; the action is logged only when it is the
 * headset-client connection-state action, and a null intent is logged and skipped.
 */
package com.jallatec.hmi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HMIBluetoothBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "bluetooth state changed onReceive");

		if (intent == null) {
			Log.d(TAG, "intent is null.");
			return;
		}

		String action = intent.getAction();
		// The constant is an instance field declared below, set during construction, so it is
		// ready before onReceive runs.
		if (action != null && action.equals(ACTION_CONNECTION_STATE_CHANGED)) {
			Log.i(TAG, "action=" + action);
		}
	}

	private final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.headsetclient.profile.action.CONNECTION_STATE_CHANGED";

}
