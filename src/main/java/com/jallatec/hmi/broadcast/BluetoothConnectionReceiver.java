/*
 * Turns Bluetooth system broadcasts into calls on a single CallBack: adapter on/off, A2DP and HFP
 * connections in both their source and sink/client variants, and ACL links. On an ACL connect it
 * asks the callback for the current device and, if a device with a different address has
 * connected, asks the callback to disconnect the current one. Without a callback every event is
 * only logged.
 */
package com.jallatec.hmi.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
    private CallBack callBack;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG,"onReceive() Intent:"+intent);
        String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "action is null, return");
            return;
        }

        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Falls back to an empty string when the intent carries no device, so macAddress is never
        // null from here on; empty means no device.
        String macAddress = bluetoothDevice != null ? bluetoothDevice.getAddress() : "";
        BluetoothDevice lastDevice = null;

        switch (action) {
            // 蓝牙状态改变
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                if(null != callBack){
                    // A missing extra reads as 0, and any state other than STATE_ON, including the
                    // turning-on and turning-off states, reports false.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.i(TAG, "BluetoothState: " + bluetoothState);
                    callBack.onBlueDeviceStateChanged(bluetoothState == BluetoothAdapter.STATE_ON);
                }
                break;

            // 蓝牙 a2dp 连接状态改变
            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
            case "android.bluetooth.a2dp-sink.profile.action.CONNECTION_STATE_CHANGED":
                // The -1 default makes a missing extra match neither the connected nor the
                // disconnected branch.
                int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                Log.i(TAG, String.format("Bluetooth a2dp state changed, state:%s, macAddress:%s", a2dpState, macAddress));
                if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "Bluetooth a2dp connected");
                    if (callBack != null && macAddress != null) {
                        callBack.onBlueDeviceA2dp(bluetoothDevice);
                    }
                } else if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "Bluetooth a2dp disconnected");
                }
                break;

            // 蓝牙 hfp 连接状态改变
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
            // Headset-client is the hands-free side of HFP, so both roles share this handling.
            case "android.bluetooth.headsetclient.profile.action.CONNECTION_STATE_CHANGED":
                int hfpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                Log.i(TAG, String.format("Bluetooth hfp state changed, state:%s, macAddress:%s", hfpState, macAddress));
                if (hfpState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "Bluetooth hfp connected");
                    if(callBack != null && macAddress != null){
                        callBack.onBlueDeviceHfp(bluetoothDevice);
                    }
                } else if (hfpState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "Bluetooth hfp disconnected");
                }
                break;

            // 蓝牙 acl 断开
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.i(TAG, "Bluetooth acl disconnected, macAddress:" + macAddress);
                break;

            // 蓝牙 acl 连接
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.i(TAG, "Bluetooth acl connected, macAddress:" + macAddress);
                // The callback decides which device counts as current; with no callback lastDevice
                // stays null and nothing is disconnected.
                lastDevice = callBack != null ? callBack.getCurrentBluetooth() : null;
                if(bluetoothDevice != null && !macAddress.isEmpty()){
                    // Example: current device AA:AA:AA:AA:AA:01, new ACL from AA:AA:AA:AA:AA:02,
                    // so the current one is disconnected; the same address again does nothing.
                    if(lastDevice != null && !macAddress.equals(lastDevice.getAddress())) {
                        Log.d(TAG, "onReceive: need disconnect A mobile");
                        Log.d(TAG, "onReceive: current device is :" + lastDevice);
                        Log.d(TAG, "onReceive: wait connect  device is :" + macAddress);
                        // callBack cannot be null here, because lastDevice is only non-null when
                        // the callback supplied it.
                        this.callBack.disConnectBluetoothDevice(lastDevice);
                    }
                }
                break;
            default:
                break;
        }
    }
    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }
    public interface CallBack {
        void onBlueDeviceA2dp(BluetoothDevice device);
        void onBlueDeviceHfp(BluetoothDevice device);
        void onBlueDeviceStateChanged(boolean isOn);
        BluetoothDevice getCurrentBluetooth();
        void disConnectBluetoothDevice(BluetoothDevice device);
    }


}
