/*
 * Opens the launcher through Start.launch under different support flags in CarConfigManager and
 * checks which pre-connect layout appears, using the first line of Start.describe. It also checks
 * that each layout's cancel button finishes the activity. The last test unbinds the service before
 * launch and rebinds it afterwards, to show the screen follows the binding.
 */
package com.jallatec.hmi.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.R;
import com.jallatec.hmi.Start;
import com.jallatec.hmi.app.CarConfigManager;
import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.service.HiCarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pre-connect screen the config asks for; each screen's cancel finishes; the screen follows the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PreConnectScreenTest {

    /** Plays a config before the launcher opens (the app reloads the real one for each test). */
    private static HiCarMainActivity launch(boolean wireless, boolean wired, boolean ble) {
        CarConfigManager config = CarConfigManager.getInstance();
        // The flags are written on the shared CarConfigManager instance before Start.launch, so
        // the screen chosen at launch sees them.
        config.WIRELESS_SUPPORTED = wireless;
        config.WIRED_SUPPORTED = wired;
        config.BLE_SUPPORTED = ble;
        return Start.launch();
    }

    private static void assertCancelFinishes(HiCarMainActivity activity) {
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The six digits of the PIN screen are StartTest's. */
    @Test
    public void bleConfigShowsPinScreen() throws Exception {
        // No flags are changed here, so the app's loaded config has to produce the PIN layout.
        HiCarMainActivity activity = Start.launch();
        assertTrue(Start.describe(activity).startsWith("screen: mWirelessPinCodeLayout"));
        assertCancelFinishes(activity);
    }

    @Test
    public void wirelessWithoutBleShowsQrBitmap() throws Exception {
        HiCarMainActivity activity = launch(true, false, false);
        assertTrue(Start.describe(activity).startsWith("screen: mWirelessQrCodeLayout"));
        ImageView image = activity.findViewById(R.id.qrcode_image);
        // The cast fails unless the QR view holds a BitmapDrawable, and that drawable must also
        // have a bitmap.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertCancelFinishes(activity);
    }

    @Test
    public void wiredOnlyShowsUsbScreen() throws Exception {
        HiCarMainActivity activity = launch(false, true, false);
        assertTrue(Start.describe(activity).startsWith("screen: mWiredOnlyLayout"));
        assertCancelFinishes(activity);
    }

    @Test
    public void screenOpenedBeforeServiceBindsFollowsTheConnection() throws Exception {
        HmiApp app = HmiApp.getInstance();
        HiCarService service = app.getHiCarService();
        ComponentName name = new ComponentName(app, HiCarService.class);
        // Disconnecting first leaves HmiApp without the service when the launcher opens;
        // onBind(null) then hands the app the same service's binder.
        app.onServiceDisconnected(name);
        HiCarMainActivity activity = Start.launch();
        app.onServiceConnected(name, service.onBind(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.describe(activity).startsWith("screen: mWirelessPinCodeLayout"));
        // Losing the service again finishes the launcher that followed it.
        app.onServiceDisconnected(name);
        assertTrue(activity.isFinishing());
    }
}
