/*
 * Checks when HiCarService asks the SDK to reconnect. Over Bluetooth, this depends on which
 * address the A2DP sink and HFP client report and whether that phone is trusted; over USB, the
 * service toggles supportUsb when devices with certain vendor ids are attached. setUp trusts one
 * phone by MAC. profiles() installs Mockito proxies that each report one connected address,
 * initialises the service's Bluetooth delegate again and clears the log. connected() then
 * broadcasts a profile connection, and results are read by filtering the SDK log for
 * startReconnect( or updateCarConfig( entries.
 */
package com.jallatec.hmi.service;

import static com.jallatec.hmi.HeadUnit.device;
import static com.jallatec.hmi.HeadUnit.idle;
import static com.jallatec.hmi.HeadUnit.sdk;
import static com.jallatec.hmi.HeadUnit.trust;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.app.HmiApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Which phones the car asks the SDK to reconnect, wireless by Bluetooth profiles and wired by USB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ReconnectTest {
    /**
     * MAC is trusted in setUp; OTHER never is.
     */
    private static final String MAC = "11:22:33:44:55:66", OTHER = "AA:BB:CC:DD:EE:FF";
    private HiCarService service;

    @Before
    public void setUp() {
        idle();
        service = HmiApp.getInstance().getHiCarService();
        trust("phone-1", "Mate 40", MAC);
    }

    /** The host's profile proxies with the phones connected on A2DP sink and HFP client. */
    private void profiles(String a2dpMac, String hfpMac) {
        BluetoothA2dpSink a2dp = mock(BluetoothA2dpSink.class);
        // Each stubbed proxy reports exactly one connected device, the one passed in.
        when(a2dp.getConnectedDevices()).thenReturn(List.of(device(a2dpMac)));
        BluetoothHeadsetClient hfp = mock(BluetoothHeadsetClient.class);
        when(hfp.getConnectedDevices()).thenReturn(List.of(device(hfpMac)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP_SINK, a2dp);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET_CLIENT, hfp);
        // The delegate is initialised after the proxies are set, and the log is cleared last, so
        // calls made during this setup are not counted.
        service.bluetoothDelegate.init();
        idle();
        ShadowLog.clear();
    }

    private static void connected(String action, String mac) {
        // The broadcast is queued on the main looper, so idle() lets the receivers run before the
        // log is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device(mac)));
        idle();
    }

    private static List<String> reconnects() {
        // Keeps the startReconnect( entries in order, so repeated reconnects show up as
        // duplicates.
        return sdk().stream().filter(m -> m.startsWith("startReconnect(")).collect(Collectors.toList());
    }

    @Test
    public void a2dpAndHfpOfOneTrustedPhoneReconnectIt() {
        profiles(MAC, MAC);
        connected(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, MAC);
        // Each profile connection of the trusted phone records its own reconnect, so the HFP
        // broadcast adds a second identical entry rather than being merged with the first.
        assertEquals(List.of("startReconnect(" + MAC + ")"), reconnects());
        connected(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED, MAC);
        assertEquals(List.of("startReconnect(" + MAC + ")", "startReconnect(" + MAC + ")"), reconnects());
    }

    @Test
    public void differentPhonesOnA2dpAndHfpReconnectNone() {
        profiles(MAC, OTHER);
        // HFP for OTHER followed by A2DP for MAC produces no reconnect, even though MAC is
        // trusted.
        connected(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED, OTHER);
        connected(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, MAC);
        assertEquals(List.of(), reconnects());
    }

    @Test
    public void untrustedPhoneReconnectsNone() {
        // Both profiles agree on OTHER, but it is not trusted, so nothing is reconnected.
        profiles(OTHER, OTHER);
        connected(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED, OTHER);
        assertEquals(List.of(), reconnects());
    }

    @Test
    public void huaweiOrHonorUsbDeviceTogglesUsbSupportWhenNoPhoneIsOnBluetooth() {
        UsbManager usb = (UsbManager) service.getSystemService(Context.USB_SERVICE);
        // A device with vendor id 0x18d1 alone leads to no config update.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x18d1), true);
        ShadowLog.clear();
        service.startReconnectIfNeed();
        assertEquals(List.of(), updates());
        // Each of 0x12d1 and 0x339b, attached under a second device name, makes
        // startReconnectIfNeed send supportUsb=false and then supportUsb=true, in that order. No
        // Bluetooth profiles are set up in this test.
        for (int vendor : new int[] {0x12d1, 0x339b}) {
            shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", vendor), true);
            ShadowLog.clear();
            service.startReconnectIfNeed();
            assertEquals(List.of("supportUsb=false", "supportUsb=true"), updates());
        }
    }

    private static UsbDevice usbDevice(String name, int vendorId) {
        // The Mockito mock answers only the name and vendor id; distinct names keep the attached
        // devices apart.
        UsbDevice device = mock(UsbDevice.class);
        when(device.getDeviceName()).thenReturn(name);
        when(device.getVendorId()).thenReturn(vendorId);
        return device;
    }

    private static List<String> updates() {
        // Reduces each updateCarConfig( entry to its supportUsb=true or supportUsb=false fragment.
        return sdk().stream().filter(m -> m.startsWith("updateCarConfig("))
                .map(m -> m.replaceAll(".*(supportUsb=\\w+).*", "$1")).collect(Collectors.toList());
    }
}
