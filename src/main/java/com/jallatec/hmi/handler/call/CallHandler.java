/*
 * Watches calls through OnCall and turns call status changes into key events sent to HiCarService.
 * init creates the OnCall client and registers this object as its call listener. A connectable
 * client is registered only after it reports a connection; any other client is registered at once.
 * deInit removes the listener and, for a connectable client, the connect watcher.
 */
package com.jallatec.hmi.handler.call;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.constant.HiCarKeyData;
import com.jallatec.hmi.ext.IHandler;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.oncall.Call;
import com.jallatec.xui.adaptapi.oncall.OnCall;

public class CallHandler implements IHandler, OnCall.ICallListener {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private OnCall mOnCall;
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        // Any exception from creating or connecting is logged and swallowed; if mOnCall stays
        // null, registerListener and deInit then do nothing.
        try {
            Log.d(TAG, "OnCall init");
            mOnCall = OnCall.create(context);
            if (mOnCall == null) {
                Log.d(TAG, "OnCall = null");
            } else {
                if (mOnCall instanceof IConnectable) {
                    Log.d(TAG, "OnCall is instanceof IConnectable");
                    ((IConnectable) mOnCall).registerConnectWatcher(new IConnectable.IConnectWatcher() {
                        @Override
                        public void onConnected() {
                            Log.d(TAG, "OnCall onConnected");
                            // Registration waits for onConnected and runs each time it is called;
                            // nothing is unregistered on disconnect.
                            registerListener();
                        }

                        @Override
                        public void onDisConnected() {
                            Log.d(TAG, "OnCall onDisConnected");
                        }
                    });
                    ((IConnectable) mOnCall).connect();
                } else {
                    Log.d(TAG, "OnCall is not instanceof IConnectable");
                    registerListener();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "OnCall input error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Public so it can be called from the connect watcher; does nothing while mOnCall is null.
     */
    public void registerListener() {
        Log.d(TAG, "registerListener: ");
        if (mOnCall != null) {
            mOnCall.registerCallListener(this);
        }
    }

    @Override
    public void deInit() {
        if (mOnCall != null) {
            mOnCall.unregisterCallListener(this);
            if (mOnCall instanceof IConnectable) {
                ((IConnectable) mOnCall).unregisterConnectWatcher();
            }
        }
    }

    @Override
    public void onCallCreate(Call call) {
        Log.d(TAG, "onCallCreate: ");
    }

    @Override
    public void onCallStatusChanged(int type, int status) {
        Log.d(TAG, "onCallStatusChanged: type==>" + type + "status===>" + status);
        // Only statuses 0 and 15 count as no call; every other status, whatever the type, counts
        // as an active call. Example: status 3 sends the key, status 15 sends nothing.
        if (status == 0 || 15 == status) {
            Log.d(TAG, "onCallStatusChanged:  not call");
            sendOnCallState(false);
        } else {
            sendOnCallState(true);
            Log.d(TAG, "onCallStatusChanged: be calling");
        }
    }

    /**
     * Acts only when the context is HiCarService. start true sends HiCarKeyData.KEYCODE_ENDCALL
     * and start false sends nothing, so the key is sent again on each active-call callback.
     */
    private void sendOnCallState(boolean start) {

        if (context instanceof HiCarService) {

            HiCarService hiCarService = (HiCarService) context;

            if (start) {
                hiCarService.sendKeyEventInternal(HiCarKeyData.KEYCODE_ENDCALL);
            }
        }

    }
}
