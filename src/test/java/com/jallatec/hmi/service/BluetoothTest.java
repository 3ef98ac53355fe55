/*
 * Drives the HiCar service's Bluetooth handling with broadcasts under Robolectric, and checks
 * which profile links it drops, connects or reprioritises by verifying calls on the a2dp, hfp and
 * pbap objects of a PairedPhone. Each test builds a PairedPhone around the shared service and
 * fires connection, ACL or adapter-state intents through the HeadUnit helpers. Within a test the
 * order matters: the same event is often checked before and after connect(service), to show that
 * the reaction depends on that call.
 */
package com.jallatec.hmi.service;

import static android.bluetooth.BluetoothProfile.STATE_CONNECTED;
import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.jallatec.hmi.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashSet;
import java.util.List;

/** Bluetooth links of the car's adapter while HiCar runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class BluetoothTest {
    private final HiCarService service = service();
    private final BluetoothDevice other = device("AA:BB:CC:DD:EE:02");

    /**
     * Builds a connection-state intent that reports STATE_CONNECTED for the device; the action
     * chooses whether it reads as an A2DP sink or an HFP client change.
     */
    private static void linked(String action, BluetoothDevice device) {
        broadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, STATE_CONNECTED));
    }

    /**
     * Returns the strings sdkAfter collects around this broadcast. An empty list means the adapter
     * change led to no recorded call.
     */
    private static List<String> adapterState(int state) {
        return sdkAfter(() -> broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state)));
    }

    @Test
    public void secondPhoneIsDroppedOnlyWhileConnected() {
        PairedPhone phone = new PairedPhone(service, true);
        linked(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, other);
        // Before connect(service), a second phone coming up on A2DP is left alone.
        verify(phone.a2dp, never()).disconnect(other);
        connect(service);
        // After connect(service), the same broadcast disconnects the other phone on A2DP. The HFP
        // broadcast that follows does the same on the headset client.
        linked(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, other);
        verify(phone.a2dp).disconnect(other);
        linked(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED, other);
        verify(phone.hfp).disconnect(other);
    }

    @Test
    public void aclLinkFromAnotherDeviceDisconnectsTheCurrentOne() {
        PairedPhone phone = new PairedPhone(service, true);
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone.device));
        // An ACL link from the paired phone itself disconnects nothing on A2DP.
        verify(phone.a2dp, never()).disconnect(any());
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // An ACL link from a different device drops the current phone, not the newcomer, from
        // A2DP, HFP and PBAP.
        verify(phone.a2dp).disconnect(phone.device);
        verify(phone.hfp).disconnect(phone.device);
        verify(phone.pbap).disconnect(phone.device);
    }

    @Test
    public void bluetoothOnInitialisesAnUninitialisedSdkWithARealAddress() {
        // Before deInitHiCarSDK is called, STATE_ON leads to no recorded call.
        assertEquals(List.of(), adapterState(BluetoothAdapter.STATE_ON));
        service.deInitHiCarSDK();
        // After deinit, STATE_TURNING_ON still records nothing; only the later STATE_ON triggers
        // init.
        assertEquals(List.of(), adapterState(BluetoothAdapter.STATE_TURNING_ON));
        // The prefix matches CarConfig.toString, so the first call must be init with brMac set to
        // HostApp.CAR_MAC.
        assertTrue(adapterState(BluetoothAdapter.STATE_ON).get(0).startsWith("init(CarConfig{brMac=" + HostApp.CAR_MAC));
        assertTrue(service.isHiCarSDKInitSuccess());
    }

    @Test
    public void hiCarConnectAndDisconnectSetProfilePrioritiesOfEveryBondedPhone() {
        PairedPhone phone = new PairedPhone(service, true);
        // Two bonded devices, the session phone first and then other, so priority restores can be
        // checked on a phone that never joined the session.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(List.of(phone.device, other)));
        // Codes 101 and 102 from an id other than PHONE_ID must not change any A2DP priority.
        service.mHiCarListener.onDeviceChange("stranger", 101, 0);
        service.mHiCarListener.onDeviceChange("stranger", 102, 0);
        verify(phone.a2dp, never()).setPriority(any(), anyInt());
        connect(service);
        // Once connected, the session phone gets priority 0 on A2DP and HFP and is disconnected
        // from both.
        verify(phone.a2dp).setPriority(phone.device, 0);
        verify(phone.hfp).setPriority(phone.device, 0);
        verify(phone.a2dp).disconnect(phone.device);
        verify(phone.hfp).disconnect(phone.device);
        // Code 102 from PHONE_ID puts priority 100 back on both bonded devices and reconnects A2DP
        // and HFP to the session phone.
        service.mHiCarListener.onDeviceChange(PHONE_ID, 102, 0);
        verify(phone.a2dp).setPriority(phone.device, 100);
        verify(phone.hfp).setPriority(phone.device, 100);
        verify(phone.a2dp).setPriority(other, 100);
        verify(phone.hfp).setPriority(other, 100);
        verify(phone.a2dp).connect(phone.device);
        verify(phone.hfp).connect(phone.device);
    }
}
