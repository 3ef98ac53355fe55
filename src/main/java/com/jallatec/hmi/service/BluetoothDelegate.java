/*
 * Bluetooth operations the HiCar service calls: setup and teardown, receiver registration, and
 * connecting or disconnecting a phone's profiles by address or device.
 */
package com.jallatec.hmi.service;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDelegate {
    void init();
    void registerBR(HiCarService hiCarService);
    void connectBluetooth(String address);
    void disconnectBluetooth(String address);
    void disconnectCurrentBluetoothHfp(BluetoothDevice device);
    void disconnectCurrentBluetoothA2dp(BluetoothDevice device);
    void disconnectCurrentBluetoothPbap(BluetoothDevice device);
    void deInit();
}
