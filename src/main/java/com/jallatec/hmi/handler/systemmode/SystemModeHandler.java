/*
 * Watches system mode changes from the device adapter and turns them into screen on or off calls
 * on the HiCarService passed to init. init creates the device and, when it is connectable, defers
 * listener registration to onConnected; otherwise it registers at once. Flavor 1 listens to two
 * mode types, other flavors register with type 0, and deInit removes the listener. Relevant states
 * become a ScreenModel whose flag picks systemModeInit or systemModeDeInit. The class also sets
 * Bluetooth HFP and A2DP auto-reject status on request.
 */
package com.jallatec.hmi.handler.systemmode;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.ext.IHandler;
import com.jallatec.hmi.model.ScreenModel;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.device.Device;
import com.jallatec.xui.adaptapi.device.ext.IBtExtension;
import com.jallatec.xui.adaptapi.device.ext.ISystemMode;

public class SystemModeHandler implements IHandler {

    private final String TAG = "HiCarApp: " + getClass().getSimpleName();

    private Context context;

    private Device device;

    /**
     * Only the two mode types in the switch lead to any action; other types are only logged on
     * entry.
     */
    private final ISystemMode.ISystemModeListener systemModeListener = new ISystemMode.ISystemModeListener() {

        @Override
        public void onSystemModeStateChanged(int type, int state) {
            Log.i(TAG, "onSystemModeStateChanged:mode:" + type + " ,state:" + state);
            switch (type) {
                // infotainment mode
                case 1052672: {
                    // Only the two states that ScreenModel maps to on or off are forwarded, so its
                    // default value is never used on this path.
                    if (state == 1052673
                        || state == 1052674) {
                        Log.i(TAG, "SYSTEM_MODE_INFOTAINMENT Changed:state:" + state);
                        sendScreenState(new ScreenModel(state));
                    } else {
                        Log.i(TAG, "SYSTEM_MODE_INFOTAINMENT Changed: but no need refresh init state");
                    }
                }
                break;
                // partial mode
                case 1048832: {
                    // Other partial-mode states are dropped without a log line, unlike in the
                    // infotainment case.
                    if (state == 1048834
                        || state == 1048833) {
                        Log.i(TAG, "SYSTEM_MODE_PARTIAL Changed:state:" + state);
                        sendScreenState(new ScreenModel(state));
                    }
                }
                break;
            }

        }
    };


    @Override
    public void init(Context context) {
        this.context = context;
        // If this is null, the instanceof test is false and doDevice returns without registering
        // anything.
        device = Device.create(context);

        if (device instanceof IConnectable) {
            IConnectable connect = (IConnectable) device;
            connect.registerConnectWatcher(new IConnectable.IConnectWatcher() {

                @Override
                public void onConnected() {
                    // Each onConnected registers the listener; onDisConnected only logs.
                    doDevice(device);
                }

                @Override
                public void onDisConnected() {
                    Log.e("adapterApi Helper", "device disconnected");
                }
            });
            connect.connect();
        } else {
            doDevice(device);
        }
    }

    private void doDevice(Device device) {
        if (device != null) {
            // Flavor 1 registers the two handled mode types separately; other flavors use a single
            // registration with type 0.
            if (BuildConfig.flavorType == 1) {
                device.getSystemMode().registerListener(1052672,
                    systemModeListener);
                device.getSystemMode().registerListener(1048832, systemModeListener);
            } else {
                device.getSystemMode().registerListener(0, systemModeListener);
            }
        }
    }

    public void setBtRejectConnectStatus(boolean isConnect) {
        // Does nothing when the device or its Bluetooth extension is absent; the same flag goes to
        // both HFP and A2DP.
        if (device != null && device.getBtExtension() != null) {
            IBtExtension btExtension = device.getBtExtension();
            if (btExtension != null) {
                btExtension.setHfpAutoRejectConnStatus(isConnect);
                btExtension.setA2dpAutoRejectConnStatus(isConnect);
                Log.d(TAG, "setBtRejectConnectStatus: isConnect=>" + isConnect);
            }
        }
    }

    @Override
    public void deInit() {
        // Only removes the listener; the connect watcher and connection set up in init are left as
        // they are.
        if (device != null) {
            device.getSystemMode().unregisterListener(systemModeListener);
        }
    }


    /**
     * Precondition: context must be the HiCarService given to init, otherwise the cast throws.
     */
    private void sendScreenState(ScreenModel screenState) {
        HiCarService hiCarService = (HiCarService) context;
        if (screenState.isScreenOn()) {
            hiCarService.systemModeInit();
        } else {
            hiCarService.systemModeDeInit();
        }
    }
}
