/*
 * Wraps the Android Bluetooth adapter to connect, disconnect and query a remote phone's HFP
 * client, A2DP sink and PBAP client profiles for the HiCar service. init opens the three profile
 * proxies asynchronously; each listener stores its proxy in a field and clears it when that
 * service drops, and the connect, disconnect and query methods check the field first, so calls
 * made before a proxy arrives do nothing. registerBR wires a broadcast receiver whose callbacks
 * either drop a newly connected phone while a HiCar device is connected, or pass the phone's
 * addresses to the HiCarService to start a reconnect. deInit undoes registerBR and init, so it
 * must come after both.
 */
package com.jallatec.hmi.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothPbapClient;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.broadcast.BluetoothConnectionReceiver;
import com.jallatec.hmi.utils.HiCarConfigUtils;

import java.util.List;
import java.util.Set;

public class BluetoothDelegateImpl implements BluetoothDelegate {
    /**
     * getSimpleName is evaluated per instance, so this tag reads "HiCarApp:
     * BluetoothDelegateImpl".
     */
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private final Context context;
    /**
     * Captured once at construction; on hardware without Bluetooth getDefaultAdapter returns null,
     * a case that only getBluetoothMacAddress checks.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Each of these three proxies stays null until its listener in init fires, and returns to null
     * when the profile service disconnects.
     */
    private BluetoothHeadsetClient bluetoothHeadset;
    private BluetoothA2dpSink bluetoothA2dp;
    private BluetoothPbapClient bluetoothPbapClient;

    /**
     * A single receiver instance is registered in registerBR and unregistered in deInit.
     */
    private final BluetoothConnectionReceiver mBluetoothConnectionReceiver = new BluetoothConnectionReceiver();
    /**
     * Passed to setPriority by onDisConnectHiCarResolved (ON) and onConnectHiCarResolved (OFF) for
     * every bonded device.
     */
    int PRIORITY_ON = 100;
    int PRIORITY_OFF = 0;

    public BluetoothDelegateImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        /* open the profile proxy connections */
        mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            // getProfileProxy only starts the binding; the proxy arrives later on this callback,
            // so the field may still be null right after init returns.
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                bluetoothHeadset = (BluetoothHeadsetClient) proxy;
                Log.e(TAG, "mBluetoothHeadset:onServiceConnected");
            }

            public void onServiceDisconnected(int profile) {
                bluetoothHeadset = null;
                Log.e(TAG, "mBluetoothHeadset:onServiceDisconnected");
            }
        }, BluetoothProfile.HEADSET_CLIENT);
        mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                bluetoothA2dp = (BluetoothA2dpSink) proxy;
                Log.e(TAG, "mBluetoothA2DP:onServiceConnected");
            }

            public void onServiceDisconnected(int profile) {
                bluetoothA2dp = null;
                Log.e(TAG, "mBluetoothA2DP:onServiceDisconnected");
            }
        }, BluetoothProfile.A2DP_SINK);

        mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                bluetoothPbapClient = (BluetoothPbapClient) proxy;
                Log.d(TAG, "BluetoothPbapClient onServiceConnected: ");
            }

            @Override
            public void onServiceDisconnected(int profile) {
                bluetoothPbapClient = null;
                Log.d(TAG, "BluetoothPbapClient onServiceDisconnected: ");
            }
        }, BluetoothProfile.PBAP_CLIENT);
    }


    @Override
    public void registerBR(HiCarService hiCarService) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mBluetoothConnectionReceiver, intentFilter);
        // The callback is attached after registerReceiver, so it is in place only once this method
        // returns.
        mBluetoothConnectionReceiver.setCallBack(new BluetoothConnectionReceiver.CallBack() {
            @Override
            public void onBlueDeviceA2dp(BluetoothDevice bluetoothDevice) {
                String macAddress = bluetoothDevice.getAddress();
                Log.i(TAG, "onBlueDeviceA2dp macAddress:" + macAddress);
                // The HiCar connection state is read again in the branch below, so the log and the
                // branch can in principle see different values.
                Log.e(TAG," reconnect before current device state is " + (hiCarService.isDeviceConnected() ? "connect" : "disconnect"));
                /* whether a HiCar device is already connected */
                if (hiCarService.isDeviceConnected()) {
                    // While a HiCar device is connected, a phone whose A2DP comes up is
                    // disconnected from A2DP, except when the build flavor type is 3, which leaves
                    // it connected.
                    if (3 != BuildConfig.flavorType) {
                        /* disconnect the newly connected device, except in flavor 3 */
                        disconnectCurrentBluetoothA2dp(bluetoothDevice);
                    }
                } else {
                    /*  for wireless projection */
                    Log.d(TAG, "onBlueDeviceA2dp: may be startWirelessReconnect==>" + macAddress);
                    // The first argument is the HFP device address, or an empty string when no HFP
                    // device is connected yet, so a phone whose A2DP connects before HFP is
                    // reported with an empty HFP address.
                    hiCarService.realStartReconnect(getHfpConnectedDeviceMac(), macAddress);
                }
            }

            @Override
            public void onBlueDeviceHfp(BluetoothDevice bluetoothDevice) {
                Log.i(TAG, "onBlueDeviceHfp macAddress:" + bluetoothDevice.getAddress());

                String address = bluetoothDevice.getAddress();
                Log.e(TAG,"reconnect before current device state is " + (hiCarService.isDeviceConnected() ? "connect" : "disconnect"));
                /* whether a HiCar device is already connected */
                if (hiCarService.isDeviceConnected()) {
                    // Mirrors the A2DP branch above, but drops only the HFP link of the new
                    // device.
                    if (3 != BuildConfig.flavorType) {
                        /* disconnect the newly connected device, except in flavor 3 */
                        disconnectCurrentBluetoothHfp(bluetoothDevice);
                    }
                } else {
                    /*  for wireless projection */
                    Log.d(TAG, "onBlueDeviceHfp: may be startWirelessReconnect==>" + address);
                    // Arguments are the A2DP address (empty if none) and the address of the device
                    // whose HFP just connected, matching the order used in the A2DP branch.
                    hiCarService.realStartReconnect(getA2dpConnectedDeviceMac(), address);
                }
            }

            @Override
            public BluetoothDevice getCurrentBluetooth() {
                // The current device is the first device the A2DP sink proxy reports as connected,
                // or null when that proxy is not connected or the list is empty.
                BluetoothDevice bluetooth = getA2dpBluetoothDevice();
                Log.d(TAG, "getCurrentBluetooth: " + bluetooth);
                return bluetooth;
            }

            @Override
            public void disConnectBluetoothDevice(BluetoothDevice device) {
                Log.d("BluetoothConnectionReceiver", "disConnectBluetoothDevice: " + device);
                /*disconnect all profile*/
                disconnectCurrentBluetoothA2dp(device);
                disconnectCurrentBluetoothHfp(device);
                disconnectCurrentBluetoothPbap(device);
            }

            @Override
            public void onBlueDeviceStateChanged(boolean isOn) {
                Log.d(TAG, "onBlueDeviceStateChanged: " + isOn);
                hiCarService.onBlueDeviceStateChanged(isOn);
            }
        });
    }

    /**
     * Falls back to HiCarConfigUtils.FAKE_BLUETOOTH_MAC when there is no adapter or the framework
     * returns a null or empty address, so callers always get a non-null string.
     */
    public String getBluetoothMacAddress() {
        String macAddress;
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "bluetoothAdapter is null, use fake bt mac address, wireless connection can not work normally");
            macAddress = HiCarConfigUtils.FAKE_BLUETOOTH_MAC;
            return macAddress;
        }
        macAddress = mBluetoothAdapter.getAddress();
        if (macAddress == null || macAddress.isEmpty()) {
            Log.e(TAG, "Can not get address from fwk, use fake bt mac address, wireless connection can not work normally");
            macAddress = HiCarConfigUtils.FAKE_BLUETOOTH_MAC;
        }
        return macAddress;
    }


    public void disconnectA2dp(String mac) {
        // mac must be a valid Bluetooth address string; getRemoteDevice sits outside the try
        // block, so an exception it throws reaches the caller.
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
        Log.i(TAG, "disconnectA2dp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothA2dp != null && bluetoothDevice != null) {
            try {
                bluetoothA2dp.disconnect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnectHfp(String mac) {
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
        Log.i(TAG, "disconnectHfp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothHeadset != null && bluetoothDevice != null) {
            try {
                bluetoothHeadset.disconnect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "disconnectHfp: " + e.getMessage());
            }
        }
    }

    /**
     * Works on a device object rather than an address; a null device or a missing proxy makes it a
     * no-op, and exceptions from the proxy are logged, not rethrown.
     */
    public void disconnectBluetoothHfp(BluetoothDevice bluetoothDevice) {
        Log.i(TAG, "disconnectCurrentBluetoothHfp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothHeadset != null && bluetoothDevice != null) {
            try {
                bluetoothHeadset.disconnect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "disconnectBluetoothHfp: " + e.getMessage());
            }
        }
    }

    public void disconnectBluetoothA2dp(BluetoothDevice bluetoothDevice) {
        Log.i(TAG, "disconnectCurrentBluetoothHfp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothA2dp != null && bluetoothDevice != null) {
            try {
                bluetoothA2dp.disconnect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "disconnectBluetoothA2dp: " + e.getMessage());
            }
        }
    }

    /**
     * Only the first entry of the connected list is used, so with two phones on A2DP the result
     * depends on the framework's ordering.
     */
    public String getA2dpConnectedDeviceMac() {
        // Stays empty when the proxy is missing, the list is null or empty, or its first entry is
        // null; the reconnect callbacks pass this through as is.
        String deviceMac = "";

        if (bluetoothA2dp != null) {
            List<BluetoothDevice> deviceList = bluetoothA2dp.getConnectedDevices();
            if (deviceList != null && deviceList.size() > 0) {
                BluetoothDevice bluetoothDevice = deviceList.get(0);
                if (bluetoothDevice != null) {
                    deviceMac = bluetoothDevice.getAddress();
                }
            }
        }
        Log.i(TAG, "getA2dpConnectedDeviceMac=" + deviceMac);
        return deviceMac;
    }

    public String getHfpConnectedDeviceMac() {
        String deviceMac = "";
        if (bluetoothHeadset != null) {
            List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
            if (devices != null && devices.size() > 0) {
                BluetoothDevice bluetoothDevice = devices.get(0);
                if (bluetoothDevice != null) {
                    deviceMac = bluetoothDevice.getAddress();
                }
            }
        }
        Log.i(TAG, "getHfpConnectedDeviceMac=" + deviceMac);
        return deviceMac;
    }

    /**
     * Accepts any profile proxy, including a null one; a null proxy or an empty connected list
     * gives null.
     */
    public BluetoothDevice getCurrentBluetoothDevice(BluetoothProfile bluetoothProfile) {
        if (bluetoothProfile != null) {
            List<BluetoothDevice> deviceList = bluetoothProfile.getConnectedDevices();
            if (deviceList != null && deviceList.size() > 0) {
                return deviceList.get(0);
            }
        }
        return null;
    }

    public BluetoothDevice getHeadSetBluetoothDevice() {
        return getCurrentBluetoothDevice(bluetoothHeadset);
    }

    public BluetoothDevice getA2dpBluetoothDevice() {
        return getCurrentBluetoothDevice(bluetoothA2dp);
    }

    /**
     * Like the disconnect variants, this only asks the framework to start the connection and
     * returns without waiting for the result.
     */
    public void connectA2dp(String mac) {
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
        Log.i(TAG, "connectA2dp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothA2dp != null && bluetoothDevice != null) {
            try {
                bluetoothA2dp.connect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "connectA2dp: " + e.getMessage());
            }
        }
    }

    public void connectHfp(String mac) {
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
        Log.i(TAG, "connectHfp() BluetoothDevice:" + bluetoothDevice);
        if (bluetoothHeadset != null && bluetoothDevice != null) {
            try {
                bluetoothHeadset.connect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "connectHfp: " + e.getMessage());
            }
        }
    }

    @Override
    public void connectBluetooth(String mac) {
        // A2DP is requested before HFP; each request is skipped on its own if its proxy is not yet
        // connected.
        connectA2dp(mac);
        connectHfp(mac);
    }

    @Override
    public void disconnectBluetooth(String mac) {
        // Same order as connectBluetooth: A2DP first, then HFP.
        disconnectA2dp(mac);
        disconnectHfp(mac);
    }

   @Override
    public void disconnectCurrentBluetoothHfp(BluetoothDevice bluetoothDevice) {
        // disconnectBluetoothHfp repeats this proxy check and also skips a null device.
        if (bluetoothHeadset != null) {
            disconnectBluetoothHfp(bluetoothDevice);
        }
    }

    @Override
    public void disconnectCurrentBluetoothA2dp(BluetoothDevice bluetoothDevice) {
        if (bluetoothA2dp != null) {
            disconnectBluetoothA2dp(bluetoothDevice);
        }
    }

    @Override
    public void disconnectCurrentBluetoothPbap(BluetoothDevice bluetoothDevice) {
        // Unlike the HFP and A2DP variants, the null checks and exception handling are inline
        // here.
        if (bluetoothPbapClient != null && bluetoothDevice != null) {
            try {
                bluetoothPbapClient.disconnect(bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "disconnect pbap: " + e.getMessage());
            }
        }
    }


    @Override
    public void deInit() {
        // Valid only after registerBR; unregistering a receiver that was never registered throws
        // IllegalArgumentException. The profile proxies opened by init are closed.
        context.unregisterReceiver(mBluetoothConnectionReceiver);
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET_CLIENT, bluetoothHeadset);
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP_SINK, bluetoothA2dp);
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.PBAP_CLIENT, bluetoothPbapClient);
    }

    public void onConnectHiCarResolved(String mac) {
        Log.d(TAG, "onConnectHiCarResolved: ");
        // Both proxies must be non-null here, as they are dereferenced without checks for every
        // bonded device.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            // Each bonded device gets priority PRIORITY_OFF on both profiles before its A2DP and
            // HFP links are disconnected, so all bonded phones end up switched off and
            // disconnected, not only the one named by mac.
            this.bluetoothA2dp.setPriority(device, PRIORITY_OFF);
            this.bluetoothHeadset.setPriority(device, PRIORITY_OFF);
            this.bluetoothHeadset.disconnect(device);
            this.bluetoothA2dp.disconnect(device);
        }
    }


    /**
     * Restores PRIORITY_ON for every bonded device and reconnects the one matching macAddress.
     * If nothing matches, no reconnect is started. Requires both proxies to be connected.
     */
    public void onDisConnectHiCarResolved(String macAddress) {
        Log.d(TAG, "onDisConnectHiCarResolved: macAddress=>" + macAddress);
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            // Priority is restored on both profiles for each bonded device, matched or not.
            this.bluetoothA2dp.setPriority(device, PRIORITY_ON);
            this.bluetoothHeadset.setPriority(device, PRIORITY_ON);
            // macAddress must be non-null, and the match is an exact, case-sensitive string
            // comparison against the address Android returns in upper case, so "aa:bb:cc:dd:ee:ff"
            // would not match "AA:BB:CC:DD:EE:FF".
            if (macAddress.equals(device.getAddress())) {
                Log.e(TAG, "real reconnect a2dp&hfp  ");
                // The reconnect runs inside the loop, so devices later in the bonded set have not
                // yet had PRIORITY_ON restored when it starts.
                connectBluetooth(macAddress);
            }
        }
    }
}
