/*
 * Publishes HiCar state changes to other apps as broadcasts: link state on one action, and phone,
 * voice and window state as separate extras on a shared interactive-state action, each encoded as
 * an int code. Link, phone and voice state are sent sticky so a receiver registered later still
 * gets the last value; window state is a normal broadcast limited to one package. A link change
 * also updates the Bluetooth reject status on HandlerManager's expand handler.
 */
package com.jallatec.hmi.broadcast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jallatec.hmi.constant.HiCarData;
import com.jallatec.hmi.ext.HandlerManager;

public class BroadCastProxy {
    private final Context context;
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private static final int HICAR_CONNECTED = 101;
    private static final int HICAR_DISCONNECTED = 102;
    ///////////////////////////////////////////////////////////////////////////
    // Interactive state
    ///////////////////////////////////////////////////////////////////////////
    private static final String ACTION_HICAR_IA_STATE = "jallatec.intent.action.hicar.interactivestate";

    /**
     * Each send puts exactly one extra on this shared action, so receivers tell messages apart by
     * which extra is present.
     */
    private static final String EXTRA_STATE_VR = "vr";
    private static final int HICAR_VR_STATE_ACTIVE = 110;
    private static final int HICAR_VR_STATE_INACTIVE = 111;

    private static final String PACKAGE_NAME = "com.jallatec.car";
    private static final String EXTRA_STATE_WIN = "window";
    private static final String EXTRA_STATE_PHONE = "phone";
    private static final int HICAR_WIN_STATE_FG = 131;
    private static final int HICAR_WIN_STATE_BG = 132;


    /**
     * A sticky broadcast replaces the earlier one with an equal intent, and extras are not
     * compared, so a late receiver sees only the latest phone or voice message on the interactive
     * action.
     */
    private static final String ACTION_HICAR_LINKED_STATE = "jallatec.intent.action.hicarstate";

    private static final String EXTRA_STATE_LINK = "connected";




    public BroadCastProxy(Context context){
        this.context = context;
    }

    public void sendConnectStateByBroadCast(boolean isConnected) {
        Intent intent = new Intent();
        intent.setAction(ACTION_HICAR_LINKED_STATE);
        intent.putExtra(EXTRA_STATE_LINK, (isConnected ? HICAR_CONNECTED : HICAR_DISCONNECTED));
        Log.d(TAG, "sendConnectStateByBroadCast: send data==>" + (isConnected ? "HICAR_CONNECTED" : "HICAR_DISCONNECTED"));
        context.sendStickyBroadcast(intent);
        // Runs after the broadcast, passing true while connected and false once disconnected.
        HandlerManager.getInstance().getExpandHandler().setBtRejectConnectStatus(isConnected);
    }

    public void sendPhoneStateByBroadCast(int phoneState) {
        Intent intent = new Intent();
        intent.setAction(ACTION_HICAR_IA_STATE);
        intent.putExtra(EXTRA_STATE_PHONE, phoneState);
        // Any value other than ringing or offhook is logged as idle, but the raw int is sent
        // unchanged.
        Log.d(TAG, "sendPhoneStateByBroadCast: send data==>" +
                        (phoneState == HiCarData.CALL_STATE_FOCUS_RINGING ? "CALL_STATE_FOCUS_RINGING"
                                : phoneState == HiCarData.CALL_STATE_FOCUS_OFFHOOK
                                ? "CALL_STATE_FOCUS_OFFHOOK" : "CALL_STATE_FOCUS_IDLE"));
        context.sendStickyBroadcast(intent);
    }

    public void sendMainActivityStateByBroadCast(boolean isForeground) {
        Intent intent = new Intent();
        // Limits delivery to that one package.
        intent.setPackage(PACKAGE_NAME);
        intent.setAction(ACTION_HICAR_IA_STATE);
        intent.putExtra(EXTRA_STATE_WIN, (isForeground ? HICAR_WIN_STATE_FG : HICAR_WIN_STATE_BG));
        Log.d(TAG, "sendMainActivityStateByBroadCast:" + isForeground + " send data==>" + (isForeground ? "HICAR_WIN_STATE_FG" : "HICAR_WIN_STATE_BG"));
        // Not sticky, so only receivers registered at this moment get the window state.
        context.sendBroadcast(intent);
    }

    public void sendVoiceRecognizeStateByBroadCast(boolean isStarted) {
        Intent intent = new Intent();
        intent.setAction(ACTION_HICAR_IA_STATE);
        intent.putExtra(EXTRA_STATE_VR, (isStarted ? HICAR_VR_STATE_ACTIVE : HICAR_VR_STATE_INACTIVE));
        Log.d(TAG, "sendVoiceRecognizeStateByBroadCast: send data==>" + (isStarted ? "HICAR_VR_STATE_ACTIVE" : "HICAR_VR_STATE_INACTIVE"));
        context.sendStickyBroadcast(intent);
    }

}
