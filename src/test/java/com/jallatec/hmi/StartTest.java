package com.jallatec.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.hmi.view.HiCarMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J1 and the start: the app starts and binds the service, which goes to the foreground and
 * initialises the SDK, and the launcher opens on the PIN screen with six digits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StartTest {

    @Test
    public void startShowsPinScreenWithSixDigits() throws Exception {
        HiCarMainActivity activity = Start.launch();
        String screen = Start.describe(activity);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(HiCarService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        HiCarService service = HmiApp.getInstance().getHiCarService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.isHiCarSDKInitSuccess());
        assertTrue(service.isAdvertising());
        assertTrue(screen, screen.startsWith("screen: mWirelessPinCodeLayout"));
        String pin = service.getPinCode();
        assertTrue(pin, pin.matches("\\d{6}"));
        assertEquals(pin, Start.pin(activity));
    }
}
