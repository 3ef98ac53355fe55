/*
 * Forwards the vehicle's voice-assistant key broadcast to a single CallBack, which runs
 * onLocalVRAwake; a null or empty action and any other action are ignored.
 */
package com.jallatec.hmi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class LocalVoiceAwakeBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

	private CallBack callBack;
	/**
	 * Holds one callback; until it is set the voice event is logged and dropped.
	 */
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	public static final String ACTION_KEY_VOICE_EVENT_ACTION = "jallatec.intent.action.JALLATEC_KEY_RVOICEASSIST_EVENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		Log.e(TAG, "onReceive: action===>"+action);
		switch (action) {
			case ACTION_KEY_VOICE_EVENT_ACTION:
				if(callBack != null){
					Log.e(TAG, "onReceive: will stop HiCar VR");
					callBack.onLocalVRAwake();
				}
				break;
		}
	}

	public interface CallBack {
		void onLocalVRAwake();
	}
}
